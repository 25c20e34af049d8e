/*
 * Feeds a ViewPager with two home pages, titled "Topics" and "Opinions", each created with an
 * empty argument Bundle. When the pager settles on a page, setPrimaryItem asks the
 * AutoHeightViewPager container to measure that page's view, so the pager's height follows the
 * page on screen. mCurrentPosition records the last page measured, so measuring runs once per
 * change of page.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.dalvavik.aptdlearninghub.ui.fragments.HomeSurveyFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.HomeTopicFragment;
import com.dalvavik.aptdlearninghub.util.AutoHeightViewPager;

public class HomePagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts at -1 so the first primary page is always measured.
     */
    private int mCurrentPosition = -1;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        // Every page gets an empty Bundle, so getArguments is non-null in the fragment.
        Bundle bundle = new Bundle();

        switch (position) {
            case 0:
                fragment = new HomeTopicFragment();
                break;
            case 1:
                fragment = new HomeSurveyFragment();
                break;
            case 2:
                fragment = new HomeTopicFragment();
                break;
            default:
                fragment = new HomeTopicFragment();
        }

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // Runs only when the primary page changes, since the pager calls this often.
        if (position != mCurrentPosition) {
            Fragment fragment = (Fragment) object;
            // The container must be an AutoHeightViewPager; any other ViewGroup throws
            // ClassCastException.
            AutoHeightViewPager pager = (AutoHeightViewPager) container;
            // Position is saved only after the view exists, so a page without a view yet is
            // measured on a later call.
            if (fragment != null && fragment.getView() != null) {
                mCurrentPosition = position;
                pager.measureCurrentView(fragment.getView());
            }
        }
    }

    @Override
    public int getCount() {
        // Returns 2, so the pager requests only positions 0 and 1: topics and opinions.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions 0 and 1 give "Topics" and "Opinions"; any other gives "Current".
        String title = "";
        switch (position) {
            case 0:
                title = "Topics";
                break;
            case 1:
                title = "Opinions";
                break;
            default:
                title = "Current";
                break;
        }
        return title;
    }

}
