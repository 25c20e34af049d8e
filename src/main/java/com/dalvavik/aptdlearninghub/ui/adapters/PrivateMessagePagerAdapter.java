/*
 * Two-page pager: position 0 is a search page built from PrivateFragment and position 1 a
 * conversation page built from PrivateFragment2. The titles array sets both the page count and the
 * tab titles.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavik.aptdlearninghub.ui.fragments.PrivateFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.PrivateFragment2;

public class PrivateMessagePagerAdapter extends FragmentStatePagerAdapter {

    String[] titles = {"Search", "Conversation"};
    String userID;

    public PrivateMessagePagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // search
                return new PrivateFragment();
            case 1:
                // conversation
                return new PrivateFragment2();
        }
        // Any position other than 0 or 1 falls back to the search page.
        return new PrivateFragment();
    }

    @Override
    public int getCount() {
        // The count follows the titles array, so adding a page means adding a title too.
        return titles.length;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
