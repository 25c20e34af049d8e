/*
 * Turns a list of Poll objects into clickable cards, each showing the title, a taken marker, a
 * remaining-time or date-range label and an icon. onCreateViewHolder inflates item_poll_current
 * and caches its views in SurveyViewHolder, and onBindViewHolder fills them from the poll at that
 * position. The context is used only for inflation. The fragment scopes the Glide image loads and
 * supplies the MainActivity used to open SurveyDetailFragment on a click. The list is kept as
 * passed in, so changes to it appear only after the caller notifies the adapter.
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

public class SurveyMainRVAdapter extends RecyclerView.Adapter<SurveyMainRVAdapter.SurveyViewHolder> {

    private Context context;
    private List<Poll> polls;
    private Fragment fragment;

    public SurveyMainRVAdapter(Context context, List<Poll> polls, Fragment fragment) {
        this.context = context;
        this.polls = polls;
        this.fragment = fragment;
    }

    class SurveyViewHolder extends RecyclerView.ViewHolder {

        ConstraintLayout currentCL1;
        ImageView currentIV1;
        ImageView currentIV2;
        TextView currentTV3;
        TextView currentTV4;

        SurveyViewHolder(View itemView) {
            super(itemView);
            currentCL1 = itemView.findViewById(R.id.currentCL1);
            currentIV1 = itemView.findViewById(R.id.currentIV1);
            currentIV2 = itemView.findViewById(R.id.currentIV2);
            currentTV3 = itemView.findViewById(R.id.currentTV3);
            currentTV4 = itemView.findViewById(R.id.currentTV4);
        }
    }

    @Override
    public SurveyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_poll_current, viewGroup, false);
        return new SurveyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SurveyViewHolder holder, int position) {

        Poll poll = polls.get(position);

        holder.currentTV3.setText(poll.getPoll_title());

        // Extra right margin on the last item
        if(position + 1 == polls.size()) {
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                    holder.currentCL1.getLayoutParams();
            // setMargins takes pixels, so the last card gets a fixed 40-pixel right margin
            // whatever the screen density.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, 40, layoutParams.bottomMargin);
            holder.currentCL1.setLayoutParams(layoutParams);
        } else {
            // A recycled holder may have been the last item; the others keep the layout's margin.
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)
                    holder.currentCL1.getLayoutParams();
            // The right margin is copied from the left one, so this reset gives the intended look
            // only if the layout's side margins are equal.
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.leftMargin, layoutParams.bottomMargin);
            holder.currentCL1.setLayoutParams(layoutParams);
        }

        // Both branches are needed because a recycled holder may still show the marker from an
        // earlier poll.
        if(poll.isPoll_taken())
            holder.currentIV1.setVisibility(View.VISIBLE);
        else
            holder.currentIV1.setVisibility(View.GONE);

        int imageID;

        if(poll.isPoll_running()) {
            imageID = R.drawable.ic_time;

            try {
                Log.i("DATE", "end_date: " + poll.getPoll_end_date());

                String endDateText = poll.getPoll_end_date();

                // The pattern has no time part and uses the default time zone, so the parsed date
                // is midnight at the start of the end day. A string in another form throws
                // ParseException, which is caught below and only printed, leaving the label as it
                // was.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                Date endDate = format.parse(endDateText);

                Calendar dateNow = Calendar.getInstance();
                Calendar endCal = Calendar.getInstance();
                endCal.setTime(endDate);

                long millisEnd = endCal.getTimeInMillis();
                long millisNow = dateNow.getTimeInMillis();
                long diff = millisEnd - millisNow;
                // Worked example: at 10:00, with the end date three days ahead, diff is 2 days 14
                // hours, dayCount is about 2.58, and daysLeft is 3.
                double dayCount = (double) diff / (24 * 60 * 60 * 1000);
                // Rounding up counts any part of a day as a whole one. A past end date gives a
                // negative diff: for example, at 10:00 on the end day diff is minus 10 hours,
                // dayCount is about -0.42, ceil gives 0, and the label reads "Less than a day
                // remaining".
                int daysLeft = (int) Math.ceil(dayCount);

                int months;

                // Months come from integer division by 30. For example, 31 to 59 days show "1
                // month", 60 shows "2 months", and exactly 30 days stays on the day branch as "30
                // days remaining".
                if(daysLeft > 30) {
                    months = daysLeft / 30;
                    if(months > 1)
                        holder.currentTV4.setText(months + " months remaining");
                    else
                        holder.currentTV4.setText(months + " month remaining");
                } else {
                    if(daysLeft > 1)
                        holder.currentTV4.setText(daysLeft + " days remaining");
                    else if(daysLeft == 1)
                        holder.currentTV4.setText(daysLeft + " day remaining");
                    else
                        holder.currentTV4.setText("Less than a day remaining");
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Polls that are not running show both raw date strings as stored, without parsing.
            imageID = R.drawable.ic_date;

            holder.currentTV4.setText(poll.getPoll_start_date() + " to " + poll.getPoll_end_date());
        }

        // The image is a drawable resource id chosen above. Loading through the fragment ties the
        // request to that fragment's lifecycle.
        Glide.with(fragment).load(imageID).into(holder.currentIV2);

        holder.currentCL1.setOnClickListener((view) -> {

            // The flag is read from the poll captured at bind time, so a recycled holder opens
            // whichever poll it was last bound to.
            boolean isFinish = !poll.isPoll_running();

            Bundle bundle = new Bundle();
            bundle.putParcelable("POLL", poll);
            bundle.putBoolean("ENDED", isFinish);

            SurveyDetailFragment surveyDetailFragment = new SurveyDetailFragment();
            surveyDetailFragment.setArguments(bundle);

            ((MainActivity) fragment.getActivity()).navigateTo(surveyDetailFragment, false);
        });
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty, so no rows are bound.
        return polls == null ? 0 : polls.size();
    }
}
