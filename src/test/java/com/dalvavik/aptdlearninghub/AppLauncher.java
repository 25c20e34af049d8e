package com.dalvavik.aptdlearninghub;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts the app in its host: LoginActivity, a seeded sign-in, then MainActivity's first screen. */
public class AppLauncher extends AppTestBase {

    @Test
    public void start() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        System.out.println("LoginActivity shows: " + texts(login.getWindow().getDecorView()));
        ((EditText) login.findViewById(R.id.loginET1)).setText("anna@mail.example");
        ((EditText) login.findViewById(R.id.loginET2)).setText("secret1");
        login.findViewById(R.id.loginBt1).performClick();
        waitFor(() -> shadowOf(login).getNextStartedActivity() != null || login.isFinishing());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        waitFor(() -> showsText(main.get(), "\u201c") || showsText(main.get(), "Topic"));
        System.out.println("MainActivity shows: " + texts(main.get().getWindow().getDecorView()));
    }
}
