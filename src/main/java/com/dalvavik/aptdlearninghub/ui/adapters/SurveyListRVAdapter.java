/*
 * Lists polls as RecyclerView rows. Each row shows the title, a mark when the poll is taken, and
 * either the time remaining for a running poll or the date range for one that is not running. The
 * row icon is loaded with Glide, tied to the host fragment. Tapping a row opens a
 * SurveyDetailFragment through the fragment's MainActivity, passing the poll and an ended flag in
 * its arguments.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyDetailFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SurveyListRVAdapter extends RecyclerView.Adapter<SurveyListRVAdapter.ListViewHolder> {

    private Context context;
    private Fragment fragment;
    private List<Poll> polls;

    /**
     * The fragment's activity must be a MainActivity when a row is tapped, because the click
     * handler casts it to that type.
     */
    public SurveyListRVAdapter(Context context, Fragment fragment, List<Poll> polls) {
        this.context = context;
        this.fragment = fragment;
        this.polls = polls;
    }

    @Override
    public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(context).inflate(R.layout.item_survey_list_template, parent, false);
        return new ListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ListViewHolder holder, int position) {
        Poll poll = polls.get(position);
        holder.templateTV3.setText(poll.getPoll_title());

        // Visibility is set both ways, so a reused row does not keep the previous poll's mark.
        if (poll.isPoll_taken()) {
            holder.templateIV1.setVisibility(View.VISIBLE);
        } else {
            holder.templateIV1.setVisibility(View.GONE);
        }

        int icon;
        if (poll.isPoll_running()) {
            icon = R.drawable.ic_time;

            try {
                Log.i("DATE", "end_date: " + poll.getPoll_end_date());
                // The end date must be in yyyy-MM-dd form. It parses to midnight at the start of
                // that day in the default time zone.
                Date endDate = new SimpleDateFormat("yyyy-MM-dd").parse(poll.getPoll_end_date());
                Calendar dateNow = Calendar.getInstance();
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate);
                long millisNow = dateNow.getTimeInMillis();
                long millisEnd = endCal.getTimeInMillis();
                double diff = millisEnd - millisNow;

                // 24*60*60*1000 is 86,400,000 ms per day. The fractional day count is rounded up,
                // so 0.3 days gives 1, 45.5 gives 46, and -0.4 gives 0.
                double diffDays = diff / (24 * 60 * 60 * 1000);
                int intDiffDays = (int) Math.ceil(diffDays);

                // Months are whole 30-day blocks: 46 days gives 1 month and 75 gives 2 months,
                // while exactly 30 falls to the days branch. An end date of today has a midnight
                // already past, which gives 0 and "Less than a day remaining".
                if (intDiffDays > 30) {
                    int months = intDiffDays / 30;
                    if (months > 1) {
                        holder.templateTV4.setText(months + " months remaining");
                    } else {
                        holder.templateTV4.setText(months + " month remaining");
                    }
                } else if (intDiffDays > 1) {
                    holder.templateTV4.setText(intDiffDays + " days remaining");
                } else if (intDiffDays == 1) {
                    holder.templateTV4.setText(intDiffDays + " day remaining");
                } else {
                    holder.templateTV4.setText("Less than a day remaining");
                }


            } catch (ParseException e) {
                // On a malformed date the stack trace is printed and templateTV4 keeps its earlier
                // text. The icon and click handler are still set.
                e.printStackTrace();
            }


        } else {
            icon = R.drawable.ic_date;
            // The stored strings are joined as they are, so start s and end e give "s to e".
            String poll_date = poll.getPoll_start_date() + " to " + poll.getPoll_end_date();
            holder.templateTV4.setText(poll_date);
        }

        // Glide.with(fragment) ties the icon load to the fragment's lifecycle.
        Glide.with(fragment).load(icon).into(holder.templateIV2);

        // The handler captures this bind's poll. ENDED is true exactly when the poll is not
        // running, and putParcelable requires Poll to be Parcelable.
        holder.templateCL1.setOnClickListener(v -> {
            boolean pollEnded = !poll.isPoll_running();

            Bundle bundle = new Bundle();
            bundle.putParcelable("POLL", poll);
            bundle.putBoolean("ENDED", pollEnded);

            final SurveyDetailFragment detailFragment = new SurveyDetailFragment();
            detailFragment.setArguments(bundle);

            ((MainActivity) fragment.getActivity()).navigateTo(detailFragment, false);
        });
    }

    @Override
    public int getItemCount() {
        return polls != null ? polls.size() : 0;
    }

    class ListViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout templateCL1;
        ImageView templateIV1;
        ImageView templateIV2;
        TextView templateTV3;
        TextView templateTV4;

        ListViewHolder(View itemView) {
            super(itemView);

            templateCL1 = itemView.findViewById(R.id.templateCL1);
            templateIV1 = itemView.findViewById(R.id.templateIV1);
            templateIV2 = itemView.findViewById(R.id.templateIV2);
            templateTV3 = itemView.findViewById(R.id.templateTV3);
            templateTV4 = itemView.findViewById(R.id.templateTV4);
        }
    }

}
