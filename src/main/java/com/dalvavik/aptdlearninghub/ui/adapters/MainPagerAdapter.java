/*
 * Supplies a five-page pager: home, category, following, private and recent. getItem builds a
 * fresh fragment for a position, while instantiateItem takes the fragment returned by the
 * superclass, casts it to that page's type and records it by position. getItemPosition returns
 * POSITION_NONE, so after a data-set change the pager treats every page as gone and builds it
 * again.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.dalvavik.aptdlearninghub.ui.fragments.CategoryFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.CategoryTestFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowingFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.FollowingTestFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.HomeFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.HomeTestFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.PrivateFragment2;
import com.dalvavik.aptdlearninghub.ui.fragments.RecentFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.RecentTestFragment;

public class MainPagerAdapter extends SmartFragmentStatePagerAdapter {

    /**
     * Position-to-fragment map filled in instantiateItem; this class never removes entries.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    HomeFragment homeFragment = new HomeFragment();
    HomeTestFragment homeTestFragment = new HomeTestFragment();
    CategoryFragment categoryFragment = new CategoryFragment();
    CategoryTestFragment categoryTestFragment = new CategoryTestFragment();
    FollowingFragment followingFragment = new FollowingFragment();
    FollowingTestFragment followingTestFragment = new FollowingTestFragment();
    PrivateFragment2 privateFragment2 = new PrivateFragment2();
    RecentFragment recentFragment = new RecentFragment();
    RecentTestFragment recentTestFragment = new RecentTestFragment();


    public MainPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Each cast must match the type getItem returns for the same position, or the cast throws
        // ClassCastException.
        switch(position) {
            case 0:
                // home
                HomeFragment homeFragment = (HomeFragment) super.instantiateItem(container, position);
                registeredFragments.put(position, homeFragment);
                return homeFragment;
            case 1:
                // category
                CategoryFragment categoryFragment = (CategoryFragment) super.instantiateItem(container, position);
                registeredFragments.put(position, categoryFragment);
                return categoryFragment;
            case 2:
                // following
                FollowingFragment followingFragment = (FollowingFragment) super.instantiateItem(container, position);
                registeredFragments.put(position, followingFragment);
                return followingFragment;
            case 3:
                // private
                PrivateFragment2 privateFragment2 = (PrivateFragment2) super.instantiateItem(container, position);
                registeredFragments.put(position, privateFragment2);
                return privateFragment2;
            case 4:
                // recent
                RecentFragment recentFragment = (RecentFragment) super.instantiateItem(container, position);
                registeredFragments.put(position, recentFragment);
                return recentFragment;
            default:
                // Positions past 4 are cast to HomeFragment, matching getItem's fallback.
                Fragment fragment = (HomeFragment) super.instantiateItem(container, position);
                registeredFragments.put(position, fragment);
                return fragment;
        }
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // home
                return new HomeFragment();
            case 1:
                // category
                return new CategoryFragment();
            case 2:
                // following
                return new FollowingFragment();
            case 3:
                // private
                return new  PrivateFragment2();
            case 4:
                // recent
                return new RecentFragment();
            default:
                // home
                return new HomeFragment();
        }
    }

    @Override
    public int getCount() {
        // Pages are positions 0 to 4.
        return 5;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and rebuilds
        // each page rather than keeping it.
        return POSITION_NONE;
    }

}
