/*
 * Exercises the profile screens in MainActivity: following and unfollowing a trainer from the
 * toolbar, changing the own photo through the image cropper, and changing email or password. The
 * account changes end in a forced sign-out and a fresh sign-in on LoginActivity. Profiles are
 * opened by tapping views, or in openProfile by passing MainActivity.navigateTo an
 * OtherUserFragment carrying an "OTHERID" argument. Follow state is checked three ways: the like
 * and unlike menu items, toasts, and followed users stored on the device through SumiDBHelper. The
 * last two tests leave screens before replies arrive, checking that late or failed replies neither
 * crash the app nor end the session.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.model.OtherUserModel;
import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.ChangeEmailFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.ChangePasswordFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedUsersFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowingFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ProfileTest extends AppTestBase {

    private static boolean shows(MainActivity main, int itemId) {
        // A toolbar item counts as offered when the menu item is visible.
        return ((Toolbar) main.findViewById(R.id.mainToolbar)).getMenu().findItem(itemId).isVisible();
    }

    private static String text(Fragment screen, int id) {
        return ((TextView) screen.getView().findViewById(id)).getText().toString();
    }

    private static void waitForToast(String text) {
        // String.valueOf turns a missing toast into the text "null", so the comparison never
        // throws while waiting.
        waitFor(() -> text.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    private static OtherUserFragment ownProfile(MainActivity main) {
        // Tapping the mainCIV1 avatar opens the own profile.
        main.findViewById(R.id.mainCIV1).performClick();
        return loaded(main);
    }

    private static OtherUserFragment loaded(MainActivity main) {
        OtherUserFragment profile = (OtherUserFragment) shownScreen(main);
        View progress = profile.getView().findViewById(R.id.progressBar);
        // A profile counts as loaded once the name field has text and the progress bar is GONE.
        waitFor(() -> text(profile, R.id.userTV2).length() > 0 && progress.getVisibility() == View.GONE);
        return profile;
    }

    private RecyclerView followedUsers(MainActivity main) {
        ((ViewPager) main.findViewById(R.id.mainVP1)).setCurrentItem(2);
        shownScreen(main);
        FollowingFragment following = (FollowingFragment) main.mainPagerAdapter.getRegisteredFragment(2);
        ((ViewPager) following.getView().findViewById(R.id.followingVP1)).setCurrentItem(2);
        shownScreen(main);
        // The inner pages are child fragments of FollowingFragment, so the Users page is found
        // among them by class. If none is attached, the test fails.
        for (Fragment page : following.getChildFragmentManager().getFragments()) {
            if (page instanceof FollowedUsersFragment) {
                return laidOut(page.getView().findViewById(R.id.recyclerView));
            }
        }
        throw new AssertionError("no Users tab");
    }

    private List<String> localFollowedUsers() {
        List<String> ids = new ArrayList<>();
        // Collects the user ids the app keeps locally as followed, in the order
        // retrievedRecentFollowedUser returns them.
        for (OtherUserModel user : new SumiDBHelper(context, null, null, 0).retrievedRecentFollowedUser()) ids.add(user.getUserID());
        return ids;
    }

    private static void confirmYes() {
        // Clicks the positive button of the newest alert dialog, then idles so that work posted by
        // its click handler runs.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent signOutDialog(MainActivity main, String title) {
        // Waits for a dialog with the given title. Confirming it must finish MainActivity, clear
        // USERID from the default preferences and start LoginActivity, whose intent is returned.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(title));
        confirmYes();
        assertTrue(main.isFinishing());
        assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("USERID", null));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static OtherUserFragment openProfile(MainActivity main, String userId) {
        Bundle other = new Bundle();
        other.putString("OTHERID", userId);
        OtherUserFragment profile = new OtherUserFragment();
        profile.setArguments(other);
        main.navigateTo(profile, false);
        return loaded(main);
    }

    /** Picks a 90x60 picture for the own profile through the cropper; gives the cropped picture. */
    private Bitmap changePhoto(MainActivity main, OtherUserFragment profile) throws Exception {
        // userIB1 starts the cropper for a result; that request is captured as crop.
        profile.getView().findViewById(R.id.userIB1).performClick();
        ShadowActivity.IntentForResult crop = shadowOf(main).getNextStartedActivityForResult();
        // The cropper activity is built from the captured intent, and once set up it asks for a
        // picture; that request is captured as pick.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        File file = new File(context.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a blank 90 by 60 PNG into the cache directory as the picked picture.
            Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Feeds the file back to the cropper as the picked picture, then delivers the cropper's
        // own result to MainActivity as if the cropper had finished.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent cropped = shadowOf(cropper).getResultIntent();
        shadowOf(main).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), cropped);
        // Decodes the cropped file. From the 90 by 60 picture the tests expect a 60 by 60 square,
        // the shorter side.
        return BitmapFactory.decodeFile(CropImage.getActivityResult(cropped).getUri().getPath());
    }

    private Intent signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.loginET1)).setText(email);
        ((EditText) login.findViewById(R.id.loginET2)).setText(password);
        login.findViewById(R.id.loginBt1).performClick();
        // The sign-in button is disabled while its request runs, so once it is enabled again the
        // reply has been handled. The next started activity is MainActivity on success, or null
        // when sign-in failed.
        waitFor(() -> login.findViewById(R.id.loginBt1).isEnabled());
        return shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void followAndUnfollowAnotherUser() {
        MainActivity main = startMainAs(3);
        RecyclerView rv = followedUsers(main);
        // Maria is the one followed user at the start, and her row opens her profile.
        waitFor(() -> rv.getAdapter().getItemCount() == 1);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ifuLL1).performClick();
        OtherUserFragment maria = loaded(main);
        // She is already followed, so only unlike is offered.
        assertTrue(shows(main, R.id.action_unlike) && !shows(main, R.id.action_like));
        assertEquals("Maria", text(maria, R.id.userTV2));
        assertEquals("Training Centre, Brazil", text(maria, R.id.userTV4));
        assertEquals(View.VISIBLE, maria.getView().findViewById(R.id.userTV1).getVisibility());
        // Tapping userIV2 shows the activity's mainIV1 view.
        maria.getView().findViewById(R.id.userIV2).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainIV1).getVisibility());

        shadowOf(main).clickMenuItem(R.id.action_unlike);
        waitForToast("Trainer unfollowed");
        waitFor(() -> shows(main, R.id.action_like) && !shows(main, R.id.action_unlike));
        shadowOf(main).clickMenuItem(R.id.action_like);
        // After unfollowing and following again, the local list must hold only Maria's id, "6".
        waitFor(() -> shows(main, R.id.action_unlike) && List.of("6").equals(localFollowedUsers()));

        shadowOf(main).clickMenuItem(R.id.action_unlike);
        waitForToast("Trainer unfollowed");
        waitFor(() -> shows(main, R.id.action_like));
        // Unfollowing empties the local list.
        assertTrue(localFollowedUsers().isEmpty());
        main.onBackPressed();
        RecyclerView after = followedUsers(main);
        View progress = ((View) after.getParent()).findViewById(R.id.progressBar);
        waitFor(() -> progress.getVisibility() == View.GONE);
        // Once its progress bar hides, the Users tab shows no rows either.
        assertEquals(0, after.getAdapter().getItemCount());
    }

    @Test
    public void followListDecidesFollowOrUnfollow() {
        MainActivity main = startMainAs(3);
        openProfile(main, "2");
        // User 2 is not followed, so only like is offered, and liking adds "2" to the local list.
        assertTrue(shows(main, R.id.action_like) && !shows(main, R.id.action_unlike));
        shadowOf(main).clickMenuItem(R.id.action_like);
        waitForToast("Trainer followed");
        waitFor(() -> shows(main, R.id.action_unlike) && !shows(main, R.id.action_like));
        assertEquals(List.of("2"), localFollowedUsers());

        main.onBackPressed();
        RecyclerView rv = followedUsers(main);
        // The Users tab now lists two users, and row 0 opens Maria, who shows as followed.
        waitFor(() -> rv.getAdapter().getItemCount() == 2);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ifuLL1).performClick();
        assertEquals("Maria", text(loaded(main), R.id.userTV2));
        assertTrue(shows(main, R.id.action_unlike) && !shows(main, R.id.action_like));
    }

    @Test
    public void changePhotoThroughCropper() throws Exception {
        MainActivity main = startMainAs(3);
        OtherUserFragment profile = ownProfile(main);
        ImageView own = main.findViewById(R.id.mainCIV1);
        // The own avatar is empty before the change.
        assertNull(own.getDrawable());
        Bitmap square = changePhoto(main, profile);
        assertEquals(60, square.getWidth());
        assertEquals(60, square.getHeight());
        waitForToast("success");
        waitFor(() -> own.getDrawable() != null);
        // A fresh MainActivity for the same user also shows a photo, so the upload reached the
        // server, not only the open view.
        ImageView again = startMainAs(3).findViewById(R.id.mainCIV1);
        waitFor(() -> again.getDrawable() != null);
    }

    @Test
    public void changeEmailThenSignInWithIt() {
        MainActivity main = startMainAs(3);
        ownProfile(main).getView().findViewById(R.id.userBt1).performClick();
        ChangeEmailFragment screen = (ChangeEmailFragment) shownScreen(main);
        ((EditText) screen.getView().findViewById(R.id.changeEmailET1)).setText("anna.lee@mail.example");
        // The submit button first asks for confirmation. After Yes, the success dialog ends the
        // session.
        screen.getView().findViewById(R.id.changeEmailBt1).performClick();
        confirmYes();
        Intent next = signOutDialog(main, "Email changed successfully");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // The login screen opens with the new email already filled in.
        assertEquals("anna.lee@mail.example", ((EditText) login.findViewById(R.id.loginET1)).getText().toString());
        // Sign-in succeeds with the new email and the unchanged password.
        Intent home = signIn(login, "anna.lee@mail.example", "secret1");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    private static void submitPasswords(Fragment screen, String old, String typed, String again) {
        ((EditText) screen.getView().findViewById(R.id.changePassET1)).setText(old);
        ((EditText) screen.getView().findViewById(R.id.changePassET2)).setText(typed);
        ((EditText) screen.getView().findViewById(R.id.changePassET3)).setText(again);
        screen.getView().findViewById(R.id.changePassBt1).performClick();
    }

    @Test
    public void changePasswordThenSignInWithIt() {
        MainActivity main = startMainAs(3);
        ownProfile(main).getView().findViewById(R.id.userBt2).performClick();
        submitPasswords((ChangePasswordFragment) shownScreen(main), "secret1", "newpass9", "newpass9");
        confirmYes();
        Intent next = signOutDialog(main, "Password changed successfully");

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // After the change, the old password no longer starts any activity, while the new one
        // opens MainActivity.
        assertNull(signIn(login, "anna@mail.example", "secret1"));
        Intent home = signIn(login, "anna@mail.example", "newpass9");
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void passwordChangeRefusesMismatchAndWrongOldPassword() {
        MainActivity main = startMainAs(3);
        ownProfile(main).getView().findViewById(R.id.userBt2).performClick();
        ChangePasswordFragment screen = (ChangePasswordFragment) shownScreen(main);
        submitPasswords(screen, "secret1", "newpass9", "newpass8");
        // Mismatched new passwords are refused locally, with an error on the third field and no
        // confirmation dialog.
        assertEquals("Password must be the same", String.valueOf(((EditText) screen.getView().findViewById(R.id.changePassET3)).getError()));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A wrong old password passes the local checks, so it reaches the confirmation and the
        // server. The refusal comes as a toast, and both the session and the screen stay.
        submitPasswords(screen, "wrong1", "newpass9", "newpass9");
        confirmYes();
        waitForToast("Old password is incorrect");
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(context).getString("USERID", null));
        assertTrue(shownScreen(main) instanceof ChangePasswordFragment);
    }

    @Test
    public void ownProfileOffersNoFollow() {
        MainActivity main = startMainAs(3);
        ownProfile(main);
        waitForReplies();
        // The own profile offers neither like nor unlike.
        assertFalse(shows(main, R.id.action_like) || shows(main, R.id.action_unlike));
    }

    @Test
    public void photoAndFollowRepliesAfterLeavingDoNotCrash() throws Exception {
        MainActivity main = startMainAs(3);
        // Each screen is left before its follow or upload reply comes.
        openProfile(main, "2");
        shadowOf(main).clickMenuItem(R.id.action_like);
        // Back is pressed before the follow reply can arrive; the photo upload below is left the
        // same way.
        main.onBackPressed();
        changePhoto(main, ownProfile(main));
        main.onBackPressed();
        // Lets every late reply land; the test passes as long as nothing throws.
        waitForReplies();

        // The same with failing requests.
        OtherUserFragment own = ownProfile(main);
        openProfile(main, "2");
        // After serverDown, the follow and upload requests below fail, and both screens are again
        // left before the failures arrive.
        serverDown();
        shadowOf(main).clickMenuItem(R.id.action_like);
        main.onBackPressed();
        changePhoto(main, own);
        main.onBackPressed();
        waitForReplies();
    }

    /** Taps Yes on the confirmation and goes back once the request is sent, then lets the reply come. */
    private static void confirmYesAndLeave(MainActivity main) {
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        while (confirm.isShowing()) shadowOf(Looper.getMainLooper()).runOneTask();
        main.onBackPressed();
        waitForReplies();
    }

    @Test
    public void emailAndPasswordRepliesAfterLeavingKeepTheSession() {
        MainActivity main = startMainAs(3);
        ownProfile(main).getView().findViewById(R.id.userBt1).performClick();
        ChangeEmailFragment screen = (ChangeEmailFragment) shownScreen(main);
        ((EditText) screen.getView().findViewById(R.id.changeEmailET1)).setText("anna.lee@mail.example");
        screen.getView().findViewById(R.id.changeEmailBt1).performClick();
        confirmYesAndLeave(main);
        // loaded picks up the own profile shown after Back, and its userBt2 opens the password
        // screen.
        loaded(main).getView().findViewById(R.id.userBt2).performClick();
        submitPasswords((ChangePasswordFragment) shownScreen(main), "secret1", "newpass9", "newpass9");
        confirmYesAndLeave(main);
        // Both late replies leave USERID set and MainActivity running, unlike the flows where the
        // success dialog is confirmed.
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(context).getString("USERID", null));
        assertFalse(main.isFinishing());
    }
}
