/*
 * Supplies three fragments in a fixed order to a ViewPager: first-time login, activation, then
 * account update. Any position outside 0 to 2 falls back to the first-time login screen.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavik.aptdlearninghub.ui.fragments.ActivationFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FirstTimeLoginFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.UpdateAccountFragment;

public class FirstLoginPagerAdapter extends FragmentStatePagerAdapter {

    public FirstLoginPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new FirstTimeLoginFragment();
                break;
            case 1:
                fragment = new ActivationFragment();
                break;
            case 2:
                fragment = new UpdateAccountFragment();
                break;
            default:
                fragment = new FirstTimeLoginFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Fixed at 3, matching the three cases handled in getItem.
        return 3;
    }

}
