/*
 * Drives the login, first-login activation and password-reset screens under Robolectric against
 * the stub server that AppTestBase starts. Helpers type into fields, click, and run the main
 * looper until a page turns or a button is enabled again, and signIn, activate and resetToFresh99
 * chain them into whole flows. Checks read toasts, field errors, the current page, the stored
 * USERID and the next started activity, and leaveMidway closes a screen with its requests still
 * pending.
 */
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

import java.util.function.Consumer;

public class AccountTest extends AppTestBase {

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    private static void clickAndWait(Activity activity, int id) {
        click(activity, id);
        // Returns as soon as the view reads enabled after a looper pass; a button that stays
        // enabled throughout passes after the first pass, even while replies are still pending.
        waitFor(() -> activity.findViewById(id).isEnabled());
    }

    private static void waitForPage(ViewPager pager, int page) {
        // Fails through waitFor's assertion if the page is not reached within its ten seconds.
        waitFor(() -> pager.getCurrentItem() == page);
    }

    private static CharSequence error(Activity activity, int id) {
        return ((EditText) activity.findViewById(id)).getError();
    }

    /** Opens the screen that LoginActivity's link starts. */
    private static <T extends Activity> T follow(Activity from, int link, Class<T> type) {
        from.findViewById(link).performClick();
        // Robolectric records the started intent instead of launching it; the target is then built
        // from that same intent, so its extras reach the new screen.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    /** Signs in on a fresh LoginActivity; gives the intent it starts, or null. */
    private static Intent signIn(String email, String password) {
        // A fresh LoginActivity on each call keeps earlier attempts' fields and errors out of the
        // result.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.loginET1, email);
        type(login, R.id.loginET2, password);
        clickAndWait(login, R.id.loginBt1);
        return shadowOf(login).getNextStartedActivity();
    }

    private static void assertOpensLogin(Activity flow) {
        // Waits until the screen finishes itself, then checks that it started LoginActivity on its
        // way out.
        waitFor(flow::isFinishing);
        Intent next = shadowOf(flow).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    private String storedUserId() {
        // The default is null rather than "-1", so a test can tell an id never stored from any
        // stored value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString("USERID", null);
    }

    /** Activates chris with the mailed code and sends his new pair. */
    private void activate(FirstLoginActivity first) {
        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        waitForPage(first.firstVP1, 1);
        // The code is read only after page 1 shows, that is, after the email step's reply has been
        // handled.
        type(first, R.id.activateET1, server.mailedCode("chris@company.example"));
        click(first, R.id.activateBt1);
        waitForPage(first.firstVP1, 2);
        type(first, R.id.updateET2, "chris@mail.example");
        type(first, R.id.updateET1, "newpass1");
        type(first, R.id.updateET3, "newpass1");
        // No wait on this last step; callers wait through assertOpensLogin or leaveMidway.
        click(first, R.id.updateBt1);
    }

    /** Resets ben's password to fresh99 with the mailed code. */
    private void resetToFresh99(ResetPasswordActivity reset) {
        type(reset, R.id.reset1ET1, "ben@mail.example");
        click(reset, R.id.reset1Bt1);
        waitForPage(reset.resetVP1, 1);
        // The same order as in activate: the code is fetched only once page 1 is reached, and the
        // new password is typed only once page 2 is reached.
        type(reset, R.id.reset2ET1, server.mailedCode("ben@mail.example"));
        click(reset, R.id.reset2Bt1);
        waitForPage(reset.resetVP1, 2);
        type(reset, R.id.reset3ET1, "fresh99");
        type(reset, R.id.reset3ET2, "fresh99");
        click(reset, R.id.reset3Bt1);
    }

    /** Opens the screen, takes the steps, closes it while their requests are pending, then lets every reply come. */
    private static <T extends Activity> void leaveMidway(Class<T> type, Consumer<T> steps) {
        ActivityController<T> flow = Robolectric.buildActivity(type).setup();
        steps.accept(flow.get());
        // Destroys the screen while its requests are still queued; waitForReplies then delivers
        // each reply to the destroyed screen, and the test passes if none of them throws.
        flow.pause().stop().destroy();
        waitForReplies();
    }

    @Test
    public void signInShowsServerMessageOrOpensMain() {
        assertNull(signIn("anna@mail.example", "wrong1"));
        // A refused pair shows the server's message, starts nothing and stores no id.
        assertEquals("Wrong email or password", ShadowToast.getTextOfLatestToast());
        assertNull(storedUserId());

        Intent next = signIn("anna@mail.example", "secret1");
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The correct pair stores the account's id as the string "3".
        assertEquals("3", storedUserId());
    }

    @Test
    public void activationFromLoginLinkLetsTheNewPairSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        FirstLoginActivity first = follow(login, R.id.loginTV1, FirstLoginActivity.class);
        activate(first);
        assertOpensLogin(first);

        // Only the new email and password are used here, so a successful sign-in shows that
        // activation replaced the stored pair.
        assertNotNull(signIn("chris@mail.example", "newpass1"));
        assertEquals("5", storedUserId());
    }

    @Test
    public void activationRefusesUnknownEmailWrongCodeAndBadAccountFields() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        type(first, R.id.firstET1, "nobody@company.example");
        clickAndWait(first, R.id.firstBt1);
        assertEquals("Email not found", ShadowToast.getTextOfLatestToast());
        // A refused email leaves the pager on page 0.
        assertEquals(0, first.firstVP1.getCurrentItem());

        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        waitForPage(first.firstVP1, 1);
        String code = server.mailedCode("chris@company.example");
        // Picks a code that cannot match: if the mailed code is "000000" it types "111111",
        // otherwise "000000".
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
        // Only the first failing field is flagged on each click, in the order email, password,
        // repeat; reusing the company email flags updateET2 and leaves updateET1 unflagged.
        assertNotNull(error(first, R.id.updateET2));
        assertNull(error(first, R.id.updateET1));
        type(first, R.id.updateET2, "chris@mail.example");
        click(first, R.id.updateBt1);
        // With the email fixed, the three-letter password is flagged, while the repeat that does
        // not match is not flagged yet.
        assertNotNull(error(first, R.id.updateET1));
        assertNull(error(first, R.id.updateET3));
        type(first, R.id.updateET1, "abcdef");
        click(first, R.id.updateBt1);
        // A six-letter password passes, so the mismatch with "abd" is now reported on updateET3.
        assertNotNull(error(first, R.id.updateET3));
        // Refusals made on the screen leave the button enabled and the screen open.
        assertTrue(first.findViewById(R.id.updateBt1).isEnabled());
        assertFalse(first.isFinishing());
    }

    @Test
    public void resetFromLoginLinkLetsOnlyTheNewPasswordSignIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ResetPasswordActivity reset = follow(login, R.id.loginTV2, ResetPasswordActivity.class);
        resetToFresh99(reset);
        assertOpensLogin(reset);

        assertNull(signIn("ben@mail.example", "secret2"));
        assertNotNull(signIn("ben@mail.example", "fresh99"));
        assertEquals("4", storedUserId());
    }

    @Test
    public void resetRefusesMismatchedPasswordsOnTheSpot() {
        ResetPasswordActivity reset = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        // Jumps straight to page 2, since the mismatch check needs no email or code step first.
        reset.resetVP1.setCurrentItem(2);
        type(reset, R.id.reset3ET1, "fresh99");
        type(reset, R.id.reset3ET2, "fresh98");
        click(reset, R.id.reset3Bt1);
        // Checked right after the click, with no wait for any reply.
        assertNotNull(error(reset, R.id.reset3ET2));
        assertTrue(reset.findViewById(R.id.reset3Bt1).isEnabled());
        assertFalse(reset.isFinishing());
    }

    @Test
    public void emailEditedWhileItsCheckIsPendingIsNotStored() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class).setup().get();
        type(first, R.id.firstET1, "chris@company.example");
        click(first, R.id.firstBt1);
        // Changes the field after the click, while the email check is still pending.
        first.findViewById(R.id.firstET1).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_X));
        waitForPage(first.firstVP1, 1);
        // The stored company email is the text at click time, not the edited text.
        assertEquals("chris@company.example", first.getUserCompanyEmail());
    }

    /** Taps every page's button in turn, with no wait for a reply. */
    private static void sendEveryActivationStep(FirstLoginActivity first) {
        // An unknown email and a guessed code, so every reply is a refusal; setCurrentItem moves
        // the pager because refused replies leave it in place.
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
        // Three runs: the full flow with good input, every step refused, and every step with the
        // server unreachable so each reply is a network error.
        leaveMidway(FirstLoginActivity.class, this::activate);
        leaveMidway(FirstLoginActivity.class, AccountTest::sendEveryActivationStep);
        serverDown();
        leaveMidway(FirstLoginActivity.class, AccountTest::sendEveryActivationStep);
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
        // The same three runs for the reset screens: a full reset, refused steps, then an
        // unreachable server.
        leaveMidway(ResetPasswordActivity.class, this::resetToFresh99);
        leaveMidway(ResetPasswordActivity.class, AccountTest::sendEveryResetStep);
        serverDown();
        leaveMidway(ResetPasswordActivity.class, AccountTest::sendEveryResetStep);
    }
}
