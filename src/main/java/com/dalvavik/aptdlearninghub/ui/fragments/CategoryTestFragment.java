/*
 * Hosts a CategoryFragment inside its own frame layout, adding it through the child fragment
 * manager with fade-in and fade-out animations once this fragment's view exists.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvavik.aptdlearninghub.R;

public class CategoryTestFragment extends BaseFragment {

    private FrameLayout cTestFL;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        cTestFL = view.findViewById(R.id.cTestFL);

        // The child manager ties the nested fragment to this one. replace drops any fragment
        // already in the container, so each new view gets a fresh CategoryFragment.
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.fade_in_animation, R.anim.fade_out_animation);
        ft.replace(R.id.cTestFL, new CategoryFragment());
        ft.commit();

    }
}
