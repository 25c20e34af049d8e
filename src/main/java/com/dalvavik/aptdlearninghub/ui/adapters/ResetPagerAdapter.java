/*
 * Supplies the three steps of a password-reset pager. Positions 0, 1 and 2 map to
 * ResetPasswordFragment1, 2 and 3, and the page count is fixed at three.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavik.aptdlearninghub.ui.fragments.ResetPasswordFragment1;
import com.dalvavik.aptdlearninghub.ui.fragments.ResetPasswordFragment2;
import com.dalvavik.aptdlearninghub.ui.fragments.ResetPasswordFragment3;

public class ResetPagerAdapter extends FragmentStatePagerAdapter {

    public ResetPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment instance. A position outside 0 to 2 yields the first
        // step.
        switch (position) {
            case 0:
                return new ResetPasswordFragment1();
            case 1:
                return new ResetPasswordFragment2();
            case 2:
                return new ResetPasswordFragment3();
            default:
                return new ResetPasswordFragment1();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
