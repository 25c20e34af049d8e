package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvavik.aptdlearninghub.R;

/**
 * Hosts a single RecentFragment inside rTestFL.
 */
public class RecentTestFragment extends BaseFragment {

    private FrameLayout rTestFL;
    // Required empty public constructor
    public RecentTestFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_recent_test, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        rTestFL = view.findViewById(R.id.rTestFL);

        // Uses this fragment's child manager, as rTestFL is in this fragment's view. Each view
        // creation replaces whatever is in rTestFL with a new RecentFragment, and commit applies
        // the change asynchronously.
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(R.anim.fade_in_animation , R.anim.fade_out_animation);
        fragmentTransaction.replace(R.id.rTestFL, new RecentFragment());
        fragmentTransaction.commit();
    }

}
