/*
 * Splits the polls passed under "poll" by running state and shows running and ended ones in two
 * horizontal lists, each with an empty-state text. onCreate reads the arguments, and onViewCreated
 * binds the views, wires both header rows and ends with separatePolls. separatePolls fills
 * activePolls and inactivePolls and attaches one SurveyMainRVAdapter to each. Tapping a header
 * opens SurveyListFragment with type 1, so its heading speaks of polls, plus the ended flag and
 * the tapped group.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.SurveyMainRVAdapter;

import java.util.ArrayList;
import java.util.List;

public class SurveyPollFragment extends BaseFragment {

    /**
     * Read once in onCreate; it must be present in the arguments, since separatePolls reads its
     * size.
     */
    private List<Poll> polls;

    private LinearLayout pollLL1, pollLL2;
    private RecyclerView pollRV1, pollRV2;
    private TextView pollTV1, pollTV2;

    /**
     * Rebuilt as empty lists on every view creation, so a recreated view does not add to old
     * entries.
     */
    private List<Poll> activePolls, inactivePolls;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        polls = getArguments().getParcelableArrayList("poll");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_survey_poll, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        pollLL1 = view.findViewById(R.id.pollLL1);
        pollLL2 = view.findViewById(R.id.pollLL2);

        pollRV1 = view.findViewById(R.id.pollRV1);
        pollRV2 = view.findViewById(R.id.pollRV2);

        pollTV1 = view.findViewById(R.id.pollTV1);
        pollTV2 = view.findViewById(R.id.pollTV2);

        activePolls = new ArrayList<>();
        inactivePolls = new ArrayList<>();

        // The cast holds because activePolls is the ArrayList created just above. The list is read
        // when tapped, after separatePolls has filled it.
        pollLL1.setOnClickListener((View v) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putBoolean("ended", false);
            bundle.putParcelableArrayList("poll", (ArrayList<? extends Parcelable>) activePolls);
            SurveyListFragment f = new SurveyListFragment();
            f.setArguments(bundle);
            ((MainActivity) getActivity()).navigateTo(f, false);
        });

        // Ended true gives the past-polls heading and passes the ended group as the list.
        pollLL2.setOnClickListener((View v) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 1);
            bundle.putBoolean("ended", true);
            bundle.putParcelableArrayList("poll", (ArrayList<? extends Parcelable>) inactivePolls);
            SurveyListFragment f = new SurveyListFragment();
            f.setArguments(bundle);
            ((MainActivity) getActivity()).navigateTo(f, false);
        });



        // Each RecyclerView gets its own horizontal layout manager, because one manager cannot
        // serve two lists.
        LinearLayoutManager lm1 = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        LinearLayoutManager lm2 = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);

        pollRV1.setLayoutManager(lm1);
        pollRV2.setLayoutManager(lm2);

        // Called last so both lists, managers and views already exist.
        separatePolls(polls);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides the same six actions as the other survey screens.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }


    /**
     * For example, four polls with running flags false, false, true, false give one active and
     * three inactive entries. Both groups are non-empty, so both lists show and both texts are
     * hidden.
     */
    private void separatePolls(List<Poll> polls) {

        int size = polls.size();
        for (int i = 0; i < size; i++) {
            Poll poll = polls.get(i);
            if (poll.isPoll_running())
                activePolls.add(poll);
            else
                inactivePolls.add(poll);
        }


        SurveyMainRVAdapter rvAdapter1 = new SurveyMainRVAdapter(getActivity(), activePolls, this);
        SurveyMainRVAdapter rvAdapter2 = new SurveyMainRVAdapter(getActivity(), inactivePolls, this);

        pollRV1.setAdapter(rvAdapter1);
        pollRV2.setAdapter(rvAdapter2);

        // An empty group shows its text instead of its list, so exactly one of each pair ends up
        // visible.
        if (activePolls.size() < 1) {
            pollRV1.setVisibility(View.GONE);
            pollTV1.setVisibility(View.VISIBLE);
        } else {
            pollRV1.setVisibility(View.VISIBLE);
            pollTV1.setVisibility(View.GONE);
        }

        if (inactivePolls.size() < 1) {
            pollRV2.setVisibility(View.GONE);
            pollTV2.setVisibility(View.VISIBLE);
        } else {
            pollRV2.setVisibility(View.VISIBLE);
            pollTV2.setVisibility(View.GONE);
        }
    }
}
