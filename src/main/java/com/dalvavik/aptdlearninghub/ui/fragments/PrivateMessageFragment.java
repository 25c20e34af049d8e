/*
 * Hosts a ViewPager whose pages come from PrivateMessagePagerAdapter. The adapter is given the
 * child fragment manager, so the page fragments are managed by this fragment rather than by the
 * activity. onCreate also reads the stored user ID from default shared preferences.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.ui.adapters.PrivateMessagePagerAdapter;

public class PrivateMessageFragment extends Fragment
{
    private String userID;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // the user ID
        userID = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getString("USERID", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_private_message_top, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        ViewPager viewPager = view.findViewById(R.id.pmVP1);
        // A new pager adapter is built each time the view is created, so a recreated view gets its
        // own adapter and child pages.
        PrivateMessagePagerAdapter adapter = new PrivateMessagePagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);

    }
}
