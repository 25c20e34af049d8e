/*
 * Splits one mixed Poll list into polls and surveys once, in the constructor, and serves them as
 * two pager pages. Page 0 is a SurveyPollFragment given the polls under the key "poll", and page 1
 * is a SurveyFragment given the surveys under the key "survey". Each getItem call builds a fresh
 * fragment with its list as arguments, and FragmentStatePagerAdapter saves and restores the state
 * of pages it has created.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyPollFragment;

import java.util.ArrayList;
import java.util.List;

public class SurveyPagerAdapter extends FragmentStatePagerAdapter {

    private List<Poll> polls;
    private List<Poll> surveys;

    public SurveyPagerAdapter(FragmentManager fm, List<Poll> polls) {
        super(fm);

        separatePolls(polls);
    }

    @Override
    public Fragment getItem(int position) {

        Fragment fragment;
        Bundle bundle = new Bundle();

        switch(position) {
            case 0:
                fragment = new SurveyPollFragment();
                // The cast holds because separatePolls always creates ArrayList instances.
                bundle.putParcelableArrayList("poll", (ArrayList<? extends Parcelable>) polls);
                break;
            case 1:
                fragment = new SurveyFragment();
                bundle.putParcelableArrayList("survey", (ArrayList<? extends Parcelable>) surveys);
                break;
            // getCount returns 2, so the pager asks only for positions 0 and 1, and this branch
            // simply mirrors page 0.
            default:
                fragment = new SurveyPollFragment();
                bundle.putParcelableArrayList("poll", (ArrayList<? extends Parcelable>) polls);
                break;
        }

        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch(position)
        {
            case 0:
                return "Polls";
            case 1:
                return "Surveys";
            default:
                return "Poll";
        }
    }

    // Type 1 entries are polls, everything else is a survey
    private void separatePolls(List<Poll> unSeparated) {
        polls = new ArrayList<>();
        surveys = new ArrayList<>();

        // The input list must be non-null. Each entry lands in exactly one of the two lists, and
        // the input order is kept within each.
        for(int i = 0, j = unSeparated.size(); i < j; i++) {
            Poll poll = unSeparated.get(i);

            if(poll.getPoll_type() == 1)
                polls.add(poll);
            else
                surveys.add(poll);
        }
    }
}
