/*
 * Shows one full vertical list of polls or surveys that an earlier screen passed in, under a
 * heading chosen from the arguments. onCreate reads "type", "ended" and "poll", and onViewCreated
 * picks one of four heading strings and attaches a SurveyListRVAdapter over the list. The toolbar
 * hides six actions and routes the message action to PrivateFragment2.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.SurveyListRVAdapter;

import java.util.List;

public class SurveyListFragment extends BaseFragment {

    /**
     * 1 selects the poll headings and any other value the survey headings; SurveyPollFragment
     * sends 1 and SurveyFragment sends 2.
     */
    private int type;
    private boolean isEnded;
    private List<Poll> polls;

    private RecyclerView listRV1;
    private TextView listTV1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
        isEnded = getArguments().getBoolean("ended");
        // The arguments must be set before creation. A missing int or boolean reads as 0 or false,
        // which selects the survey type and the current heading.
        polls = getArguments().getParcelableArrayList("poll");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_survey_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listRV1 = view.findViewById(R.id.listRV1);
        listTV1 = view.findViewById(R.id.listTV1);

        // type 1 lists polls, anything else lists surveys
        if (type == 1) {
            // For example, type 1 with ended true shows the past-polls heading, and type 2 with
            // ended false shows the current-surveys heading.
            if (isEnded) {
                listTV1.setText(getString(R.string.all_past_polls));
            } else
                listTV1.setText(getString(R.string.all_current_polls));
        } else {
            if (isEnded)
                listTV1.setText(getString(R.string.all_past_surveys));
            else
                listTV1.setText(getString(R.string.all_current_surveys));
        }

        LinearLayoutManager lm = new LinearLayoutManager(getActivity(), LinearLayout.VERTICAL, false);


        listRV1.setLayoutManager(lm);

        // The adapter receives this fragment along with the list read in onCreate.
        SurveyListRVAdapter rvAdapter = new SurveyListRVAdapter(getActivity(), this, polls);
        listRV1.setAdapter(rvAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            // The message action opens PrivateFragment2 and returns true to mark the tap handled.
            // Other items fall through to the base class.
            case R.id.action_message:
                ((MainActivity) getActivity()).navigateTo(new PrivateFragment2(), true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
