/*
 * Shows a ViewPager of pages from FollowingPagerAdapter with a TabLayout bound to it, and lets
 * other code rebuild those pages through notifyAdapter. The pager is found in onViewCreated, so
 * notifyAdapter only acts once the view exists.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.adapters.FollowingPagerAdapter;

/**
 * The followed categories, topics and users, as tabs.
 */
public class FollowingFragment extends BaseFragment {

    private ViewPager followingVP1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_following, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        followingVP1 = view.findViewById(R.id.followingVP1);
        // The child fragment manager is used because the pages are fragments nested inside this
        // fragment.
        followingVP1.setAdapter(new FollowingPagerAdapter(getChildFragmentManager()));
        ((TabLayout) view.findViewById(R.id.followingTL1)).setupWithViewPager(followingVP1);
    }

    /**
     * Reloads the pages, showing the given one, so a follow change made elsewhere shows.
     */
    public void notifyAdapter(int page) {
        // Before onViewCreated, or after the view is destroyed, getView() is null and followingVP1
        // would be unset or stale, so the call does nothing.
        if (getView() == null) return;
        // A fresh adapter makes the pager build its pages again, but swapping adapters also puts
        // the pager back on page 0, hence the setCurrentItem that follows.
        followingVP1.setAdapter(new FollowingPagerAdapter(getChildFragmentManager()));
        followingVP1.setCurrentItem(page);
    }
}
