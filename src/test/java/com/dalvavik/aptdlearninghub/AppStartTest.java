/*
 * Checks the two ways LoginActivity starts. With no stored user it stays open and validates its
 * fields; with a stored USERID it opens MainActivity at once, and the main pager's first page is
 * HomeFragment.
 */
package com.dalvavik.aptdlearninghub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dalvavik.aptdlearninghub.ui.activities.LoginActivity;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.HomeFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppStartTest extends AppTestBase {

    @Test
    public void launcherRefusesAnEmptyEmail() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With both fields left empty, the click flags the email field right away and starts no
        // activity.
        login.findViewById(R.id.loginBt1).performClick();
        assertNotNull(((EditText) login.findViewById(R.id.loginET1)).getError());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void storedUserGoesStraightToHome() {
        // Stored before the activity is built, since LoginActivity redirects during setup with no
        // click at all.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("USERID", "3").commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Once setup has run, page 0 of the main pager holds a HomeFragment.
        assertTrue(main.mainPagerAdapter.getRegisteredFragment(0) instanceof HomeFragment);
    }
}
