/*
 * Hosts the password-reset flow as pages of a ViewPager filled by ResetPagerAdapter, and keeps the
 * personal email on the activity through a getter and setter. The pager is a public field, which
 * the tests use to read or set the current page directly.
 */
package com.dalvavik.aptdlearninghub.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.adapters.ResetPagerAdapter;

/**
 * Password reset: personal email, mailed code, then the new password.
 */
public class ResetPasswordActivity extends AppCompatActivity {

    public ViewPager resetVP1;
    /**
     * Null until setPersonalEmail is first called; it lasts as long as this activity instance.
     */
    private String personalEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        resetVP1 = findViewById(R.id.resetVP1);
        resetVP1.setAdapter(new ResetPagerAdapter(getSupportFragmentManager()));
    }

    public String getPersonalEmail() {
        return personalEmail;
    }

    public void setPersonalEmail(String personalEmail) {
        this.personalEmail = personalEmail;
    }
}
