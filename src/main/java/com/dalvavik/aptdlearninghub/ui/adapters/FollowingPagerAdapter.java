/*
 * Feeds a ViewPager with three fragments for followed categories, topics and users, titled from
 * the titles array. The array sets both the page count and the tab labels, so it must stay in step
 * with the switch in getItem.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavik.aptdlearninghub.ui.fragments.FollowedCategoriesFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedTopicsFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowedUsersFragment;

public class FollowingPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Order must match the cases in getItem: index 0 titles the categories page, 1 topics, 2
     * users.
     */
    String[] titles = new String[]{"Categories", "Topics", "Users"};

    public FollowingPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
            case 0:
                fragment = new FollowedCategoriesFragment();
                break;

            case 1:
                fragment = new FollowedTopicsFragment();
                break;

            case 2:
                fragment = new FollowedUsersFragment();
                break;
            default:
                fragment = new FollowedCategoriesFragment();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Derived from the titles array, giving 3 pages here.
        return titles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return titles[position];
    }

}
