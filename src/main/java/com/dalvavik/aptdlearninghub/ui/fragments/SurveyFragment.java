/*
 * Splits the surveys passed in the arguments under "survey" into running and ended groups and
 * shows each group in its own horizontal list. onCreate reads the list, and onViewCreated binds
 * the views, wires the two header rows and then calls separatePolls. separatePolls fills
 * activeSurveys and inactiveSurveys, attaches one adapter per group, and shows an empty-state text
 * in place of any empty list. Tapping a header row opens a SurveyListFragment with that group,
 * type 2 and the matching ended flag.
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

public class SurveyFragment extends BaseFragment {

    /**
     * Read once in onCreate and only split here, never changed.
     */
    private List<Poll> surveys;

    private LinearLayout surveysLL1, surveysLL2;
    private RecyclerView surveysRV1, surveysRV2;
    private TextView surveysTV1, surveysTV2;

    /**
     * Recreated empty on every view creation, so a rebuilt view splits from scratch instead of
     * adding to old entries.
     */
    private List<Poll> activeSurveys, inactiveSurveys;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a list under this key, since separatePolls reads its size.
        surveys = getArguments().getParcelableArrayList("survey");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_surveys, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        surveysLL1 = view.findViewById(R.id.surveysLL1);
        surveysLL2 = view.findViewById(R.id.surveysLL2);

        surveysRV1 = view.findViewById(R.id.surveysRV1);
        surveysRV2 = view.findViewById(R.id.surveysRV2);

        surveysTV1 = view.findViewById(R.id.surveysTV1);
        surveysTV2 = view.findViewById(R.id.surveysTV2);

        activeSurveys = new ArrayList<>();
        inactiveSurveys = new ArrayList<>();

        // Type 2 makes SurveyListFragment use the survey headings, and ended false picks the
        // current one. The cast holds because activeSurveys is the ArrayList created above, and it
        // is read at tap time, after separatePolls has filled it.
        surveysLL1.setOnClickListener((View v) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putBoolean("ended", false);
            bundle.putParcelableArrayList("poll", (ArrayList<? extends Parcelable>) activeSurveys);
            SurveyListFragment f = new SurveyListFragment();
            f.setArguments(bundle);
            ((MainActivity) getActivity()).navigateTo(f, false);
        });

        // Same as the row above, but for ended surveys, which gives the past-surveys heading.
        surveysLL2.setOnClickListener((View v) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("type", 2);
            bundle.putBoolean("ended", true);
            bundle.putParcelableArrayList("poll", (ArrayList<? extends Parcelable>) inactiveSurveys);
            SurveyListFragment f = new SurveyListFragment();
            f.setArguments(bundle);
            ((MainActivity) getActivity()).navigateTo(f, false);
        });



        // Each RecyclerView needs its own layout manager, because one manager cannot serve two
        // lists.
        LinearLayoutManager lm1 = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);
        LinearLayoutManager lm2 = new LinearLayoutManager(getActivity(), LinearLayout.HORIZONTAL, false);

        surveysRV1.setLayoutManager(lm1);
        surveysRV2.setLayoutManager(lm2);

        // Called last so the lists, layout managers and views it uses already exist.
        separatePolls(surveys);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides six shared toolbar actions on this screen; setHasOptionsMenu in onCreateView is
        // what makes this callback run.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }

    /**
     * For example, three surveys with running flags true, false, true put the first and third in
     * activeSurveys and the second in inactiveSurveys. Both groups are then non-empty, so both
     * lists show and both texts are hidden.
     */
    private void separatePolls(List<Poll> polls) {

        int size = polls.size();
        for (int i = 0; i < size; i++) {
            Poll poll = polls.get(i);
            if (poll.isPoll_running())
                activeSurveys.add(poll);
            else
                inactiveSurveys.add(poll);
        }


        SurveyMainRVAdapter rvAdapter1 = new SurveyMainRVAdapter(getActivity(), activeSurveys, this);
        SurveyMainRVAdapter rvAdapter2 = new SurveyMainRVAdapter(getActivity(), inactiveSurveys, this);

        surveysRV1.setAdapter(rvAdapter1);
        surveysRV2.setAdapter(rvAdapter2);

        // Zero entries hides the list and shows its text view, otherwise the reverse, so exactly
        // one of each pair is visible.
        if (activeSurveys.size() < 1) {
            surveysRV1.setVisibility(View.GONE);
            surveysTV1.setVisibility(View.VISIBLE);
        } else {
            surveysRV1.setVisibility(View.VISIBLE);
            surveysTV1.setVisibility(View.GONE);
        }

        if (inactiveSurveys.size() < 1) {
            surveysRV2.setVisibility(View.GONE);
            surveysTV2.setVisibility(View.VISIBLE);
        } else {
            surveysRV2.setVisibility(View.VISIBLE);
            surveysTV2.setVisibility(View.GONE);
        }
    }

}
