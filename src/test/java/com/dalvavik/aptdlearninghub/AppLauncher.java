/*
 * Runs the app once against the stub server and prints what each screen shows: the login screen's
 * texts, then, after signing in with a seeded pair, the main screen's texts. It asserts nothing
 * beyond waitFor's timeouts.
 */
package com.dalvavik.aptdlearninghub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Starts the app in its host: LoginActivity, a seeded sign-in, then MainActivity's first screen. */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("LoginActivity shows: " + texts(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.loginET1)).setText("anna@mail.example");
        ((EditText) login.findViewById(R.id.loginET2)).setText("secret1");
        login.findViewById(R.id.loginBt1).performClick();
        // Sign-in has succeeded once the login screen finishes; the intent it started then builds
        // MainActivity.
        waitFor(login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Lets the main screen's first requests get their replies before its texts are read.
        waitForReplies();
        System.out.println("MainActivity shows: " + texts(main.getWindow().getDecorView()));
    }
}
