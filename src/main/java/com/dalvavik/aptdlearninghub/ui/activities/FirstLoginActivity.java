/*
 * Shows the activation steps as pages of a ViewPager filled by FirstLoginPagerAdapter. The company
 * email is kept on the activity, so a later page can read it after an earlier one sets it through
 * the setter.
 */
package com.dalvavik.aptdlearninghub.ui.activities;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.adapters.FirstLoginPagerAdapter;

/**
 * First-time activation: company email, mailed code, then personal email and password.
 */
public class FirstLoginActivity extends AppCompatActivity {

    /**
     * Public so code holding the activity, such as its pages, can reach the pager directly.
     */
    public ViewPager firstVP1;
    /**
     * Lives only in memory: it is not saved in onSaveInstanceState, so it is lost if the activity
     * is recreated.
     */
    private String userCompanyEmail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_login);
        firstVP1 = findViewById(R.id.firstVP1);
        // Uses the support FragmentManager so the pages are managed with the activity's lifecycle.
        firstVP1.setAdapter(new FirstLoginPagerAdapter(getSupportFragmentManager()));
    }

    public String getUserCompanyEmail() {
        return userCompanyEmail;
    }

    public void setUserCompanyEmail(String userCompanyEmail) {
        this.userCompanyEmail = userCompanyEmail;
    }
}
