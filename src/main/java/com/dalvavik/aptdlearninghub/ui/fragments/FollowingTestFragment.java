/*
 * Holds a FollowingFragment inside its own layout. When the view is created, it finds the fTestFL
 * frame and uses a child fragment transaction with fade animations to put a new FollowingFragment
 * into that frame.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvavik.aptdlearninghub.R;

public class FollowingTestFragment extends BaseFragment {

    private FrameLayout fTestFL;

    public FollowingTestFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_following_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fTestFL = view.findViewById(R.id.fTestFL);

        // Uses getChildFragmentManager, as fTestFL is in this fragment's view. The replace
        // targets the fTestFL container id.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        int animationFadeIn = R.anim.fade_in_animation;
        int animationFadeOut = R.anim.fade_out_animation;
        // The first animation plays on the fragment coming in, the second on any fragment it
        // replaces.
        fragmentTransaction.setCustomAnimations(animationFadeIn, animationFadeOut);
        // This runs on every onViewCreated, so a recreated view gets a fresh FollowingFragment in
        // place of whatever the frame held before.
        fragmentTransaction.replace(R.id.fTestFL, new FollowingFragment());
        fragmentTransaction.commit();

    }
}
