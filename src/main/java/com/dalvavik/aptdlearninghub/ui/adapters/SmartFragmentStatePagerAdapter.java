/*
 * Keeps a position-keyed map of the fragments a ViewPager currently has instantiated, so code
 * outside the pager can reach a live page. An entry is added when the superclass instantiates or
 * reattaches a page. It is removed when the superclass destroys that page.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

public class SmartFragmentStatePagerAdapter extends FragmentPagerAdapter{

    /**
     * Holds only the pages between their instantiateItem and destroyItem calls.
     */
    private SparseArray<Fragment> registeredFragments = new SparseArray<>();

    public SmartFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return null;
    }

    @Override
    public int getCount() {
        return 0;
    }

    /**
     * This will be used as a mechanism to keep fragment references in the viewpager
     * that can be accessed outside the viewpager
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final Fragment fragment = (Fragment) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);

        return fragment;

    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // After this call, getRegisteredFragment returns null for the position until the page is
        // instantiated again.
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);

    }

    public Fragment getRegisteredFragment(int position){
        // SparseArray.get returns null for a position that is not held, so callers must handle
        // null.
        return registeredFragments.get(position);
    }
}
