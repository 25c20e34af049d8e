package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dalvavik.aptdlearninghub.R;

/**
 * Holds HomeFragment inside its own frame layout.
 */
public class HomeTestFragment extends BaseFragment {
    private FrameLayout hTestFL;

    public HomeTestFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View layout = inflater.inflate(R.layout.fragment_home_test, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        hTestFL = view.findViewById(R.id.hTestFL);

        // Puts a new HomeFragment into hTestFL each time the view is created. The transaction goes
        // through getChildFragmentManager(), so the nested fragment lives and is restored with this
        // one.
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setCustomAnimations(R.anim.fade_in_animation, R.anim.fade_out_animation);
        transaction.replace(R.id.hTestFL, new HomeFragment());
        transaction.commit();
    }
}
