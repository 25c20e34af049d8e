package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;

import com.dalvavik.aptdlearninghub.ui.activities.FirstLoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.activities.ResetPasswordActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void clickAndWait(Activity activity, int id) {
        click(activity, id);
        waitFor(() -> activity.findViewById(id).isEnabled());
    }

    private static void waitForPage(ViewPager pager, int page) {
        waitFor(() -> pager.getCurrentItem() == page);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Opens the screen that LoginActivity's link starts. */
    private static <T extends Activity> T follow(Activity from, int link, Class<T> type) {
        from.findViewById(link).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Signs in on a fresh LoginActivity; gives the intent it starts, or null. */
    private static Intent signIn(String email, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginET1, email);
        type(login, R.id.loginET2, password);
        clickAndWait(login, R.id.loginBt1);
        return shadowOf(login).getNextStartedActivity();
    }

    private static void assertOpensLogin(Activity flow) {
        waitFor(flow::isFinishing);
        Intent next = shadowOf(flow).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Points the app at a port where nothing listens, so each request fails. */
    private void serverDown() {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("SERVER_URL", "http://localhost:1").commit();
    }

    /** Closes the flow while its requests are pending, then lets every reply come. */
    private static void leave(ActivityController<?> flow) {
        flow.pause().stop().destroy();
        waitForReplies();
    }

    private String storedUserId() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("USERID", null);
    }

    @Test
    public void signInShowsServerMessageOrOpensMain() {
        assertNull(signIn("anna@mail.example", "wrong1"));
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(storedUserId());

        Intent next = signIn("anna@mail.example", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", storedUserId());
    }

    @Test
    public void activationFromLoginLinkLetsTheNewPairSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FirstLoginActivity first = follow(login, R.id.loginTV1, FirstLoginActivity.class);
        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        waitForPage(first.firstVP1, 1);
        type(first, R.id.activateET1, server.mailedCode("chris@company.example"));
        click(first, R.id.activateBt1);
        waitForPage(first.firstVP1, 2);
        type(first, R.id.updateET2, "chris@mail.example");
        type(first, R.id.updateET1, "newpass1");
        type(first, R.id.updateET3, "newpass1");
        click(first, R.id.updateBt1);
        assertOpensLogin(first);

        assertNotNull(signIn("chris@mail.example", "newpass1"));
        assertEquals("5", storedUserId());
    }

    @Test
    public void activationRefusesUnknownEmailWrongCodeAndBadAccountFields() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        type(first, R.id.firstET1, "nobody@company.example");
        clickAndWait(first, R.id.firstBt1);
        assertEquals("Email not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, first.firstVP1.getCurrentItem());

        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        waitForPage(first.firstVP1, 1);
        String code = server.mailedCode("chris@company.example");
        type(first, R.id.activateET1, code.equals("000000") ? "111111" : "000000");
        clickAndWait(first, R.id.activateBt1);
        assertEquals("Invalid code", ShadowToast.getTextOfLatestToast());
        assertEquals(1, first.firstVP1.getCurrentItem());
        type(first, R.id.activateET1, code);
        click(first, R.id.activateBt1);
        waitForPage(first.firstVP1, 2);

        type(first, R.id.updateET2, "chris@company.example");
        type(first, R.id.updateET1, "abc");
        type(first, R.id.updateET3, "abd");
        click(first, R.id.updateBt1);
        assertNotNull(error(first, R.id.updateET2));
        assertNull(error(first, R.id.updateET1));
        type(first, R.id.updateET2, "chris@mail.example");
        click(first, R.id.updateBt1);
        assertNotNull(error(first, R.id.updateET1));
        assertNull(error(first, R.id.updateET3));
        type(first, R.id.updateET1, "abcdef");
        click(first, R.id.updateBt1);
        assertNotNull(error(first, R.id.updateET3));
        assertTrue(first.findViewById(R.id.updateBt1).isEnabled());
        assertFalse(first.isFinishing());
    }

    @Test
    public void resetFromLoginLinkLetsOnlyTheNewPasswordSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ResetPasswordActivity reset = follow(login, R.id.loginTV2, ResetPasswordActivity.class);
        type(reset, R.id.reset1ET1, "ben@mail.example");
        click(reset, R.id.reset1Bt1);
        waitForPage(reset.resetVP1, 1);
        type(reset, R.id.reset2ET1, server.mailedCode("ben@mail.example"));
        click(reset, R.id.reset2Bt1);
        waitForPage(reset.resetVP1, 2);
        type(reset, R.id.reset3ET1, "fresh99");
        type(reset, R.id.reset3ET2, "fresh99");
        click(reset, R.id.reset3Bt1);
        assertOpensLogin(reset);

        assertNull(signIn("ben@mail.example", "secret2"));
        assertNotNull(signIn("ben@mail.example", "fresh99"));
        assertEquals("4", storedUserId());
    }

    @Test
    public void resetRefusesMismatchedPasswordsOnTheSpot() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        reset.resetVP1.setCurrentItem(2);
        type(reset, R.id.reset3ET1, "fresh99");
        type(reset, R.id.reset3ET2, "fresh98");
        click(reset, R.id.reset3Bt1);
        assertNotNull(error(reset, R.id.reset3ET2));
        assertTrue(reset.findViewById(R.id.reset3Bt1).isEnabled());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void emailEditedWhileItsCheckIsPendingIsNotStored() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        first.findViewById(R.id.firstET1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        waitForPage(first.firstVP1, 1);
        assertEquals("chris@company.example", first.getUserCompanyEmail());
    }

    /** Taps every page's button in turn, with no wait for a reply. */
    private static void sendEveryActivationStep(FirstLoginActivity first) {
        type(first, R.id.firstET1, "nobody@company.example");
        click(first, R.id.firstBt1);
        first.firstVP1.setCurrentItem(1);
        type(first, R.id.activateET1, "000000");
        click(first, R.id.activateBt1);
        first.firstVP1.setCurrentItem(2);
        type(first, R.id.updateET2, "chris@mail.example");
        type(first, R.id.updateET1, "newpass1");
        type(first, R.id.updateET3, "newpass1");
        click(first, R.id.updateBt1);
    }

    @Test
    public void activationRepliesAfterTheScreenClosesDoNotCrash() {
        ActivityController<FirstLoginActivity> flow = Robolectric.buildActivity(FirstLoginActivity.class).setup();
        FirstLoginActivity first = flow.get();
        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        waitForPage(first.firstVP1, 1);
        type(first, R.id.activateET1, server.mailedCode("chris@company.example"));
        click(first, R.id.activateBt1);
        waitForPage(first.firstVP1, 2);
        type(first, R.id.updateET2, "chris@mail.example");
        type(first, R.id.updateET1, "newpass1");
        type(first, R.id.updateET3, "newpass1");
        click(first, R.id.updateBt1);
        leave(flow);

        ActivityController<FirstLoginActivity> refused = Robolectric.buildActivity(FirstLoginActivity.class).setup();
        sendEveryActivationStep(refused.get());
        leave(refused);
        serverDown();
        ActivityController<FirstLoginActivity> failed = Robolectric.buildActivity(FirstLoginActivity.class).setup();
        sendEveryActivationStep(failed.get());
        leave(failed);
    }

    /** Taps every page's button in turn, with no wait for a reply. */
    private static void sendEveryResetStep(ResetPasswordActivity reset) {
        type(reset, R.id.reset1ET1, "nobody@mail.example");
        click(reset, R.id.reset1Bt1);
        reset.resetVP1.setCurrentItem(1);
        type(reset, R.id.reset2ET1, "000000");
        click(reset, R.id.reset2Bt1);
        reset.resetVP1.setCurrentItem(2);
        type(reset, R.id.reset3ET1, "fresh99");
        type(reset, R.id.reset3ET2, "fresh99");
        click(reset, R.id.reset3Bt1);
    }

    @Test
    public void resetRepliesAfterTheScreenClosesDoNotCrash() {
        ActivityController<ResetPasswordActivity> flow = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        ResetPasswordActivity reset = flow.get();
        type(reset, R.id.reset1ET1, "ben@mail.example");
        click(reset, R.id.reset1Bt1);
        waitForPage(reset.resetVP1, 1);
        type(reset, R.id.reset2ET1, server.mailedCode("ben@mail.example"));
        click(reset, R.id.reset2Bt1);
        waitForPage(reset.resetVP1, 2);
        type(reset, R.id.reset3ET1, "fresh99");
        type(reset, R.id.reset3ET2, "fresh99");
        click(reset, R.id.reset3Bt1);
        leave(flow);

        ActivityController<ResetPasswordActivity> refused = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        sendEveryResetStep(refused.get());
        leave(refused);
        serverDown();
        ActivityController<ResetPasswordActivity> failed = Robolectric.buildActivity(ResetPasswordActivity.class).setup();
        sendEveryResetStep(failed.get());
        leave(failed);
    }
}
