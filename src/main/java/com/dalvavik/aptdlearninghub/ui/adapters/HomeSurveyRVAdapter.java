/*
 * Binds a list of polls and surveys into rows, showing each row one of three ways. A poll (type 1)
 * that is already taken shows its first question's vote results as a column chart or a pie chart,
 * with a colour legend. A poll not yet taken shows radio buttons for that question's options and a
 * submit button that passes the checked option to the hosting HomeSurveyFragment. Any other type
 * is a survey row; tapping it opens a SurveyDetailFragment through MainActivity. Rows are
 * recycled, so each branch resets the visibility of every view it uses and clears views built
 * during an earlier binding.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.model.PollOption;
import com.dalvavik.aptdlearninghub.model.PollQuestion;
import com.dalvavik.aptdlearninghub.model.PollResponse;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.HomeSurveyFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyDetailFragment;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PieChartView;

public class HomeSurveyRVAdapter extends RecyclerView.Adapter<HomeSurveyRVAdapter.HomeSurveyViewHolder>{

    private Context mContext;
    /**
     * Layout resource inflated for every row.
     */
    private int mResourceID;
    private List<Poll> polls;
    /**
     * Host fragment: it must be a HomeSurveyFragment for poll submission and be attached to a
     * MainActivity for survey navigation, and Glide ties its survey icon loads to it.
     */
    private Fragment fragment;
    /**
     * Set only by checkedChangeListener, so it holds the option last checked in any poll row.
     */
    private PollResponse response;
    /**
     * Chart colours and legend swatches are picked by option index, starting over after the eighth
     * option.
     */
    private String[] colors = new String[]{"#ec407a", "#7e57c2", "#42a5f5", "#26a69a", "#9ccc65", "#ffca28", "#e91e63", "#78909c"};



    /**
     * The list is kept as given rather than copied, so later changes to it show only after the
     * adapter is notified.
     */
    public HomeSurveyRVAdapter(Context mContext, int mResourceID, List<Poll> polls, Fragment fragment) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.polls = polls;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public HomeSurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mResourceID, parent, false);
        HomeSurveyViewHolder holder = new HomeSurveyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull HomeSurveyViewHolder holder, int position) {
        // Only the first question of a poll is ever shown, for results and for voting alike.
        Poll p = polls.get(position);
        holder.homeSurveyTV1.setText(p.getPoll_title());
        if(p.getPoll_type()==1) {
            holder.homeSurveyTV2.setText(mContext.getText(R.string.poll));
            // Turns off the row tap that a survey binding turns on through its click listener, so
            // a recycled survey row does not open survey details for a poll.
            holder.homeSurveyCL1.setClickable(false);
            holder.homeSurveyIV2.setVisibility(View.GONE);
            if(p.isPoll_taken()) {
                // Clears the legend built by a previous binding; without this a recycled row would
                // stack one legend on another.
                holder.homeSurveyLL1.removeAllViews();
                if(p.getResult_type()==1) {
                    holder.homeSurveyPCV.setVisibility(View.GONE);
                    holder.homeSurveyCCV.setVisibility(View.VISIBLE);
                    holder.homeSurveyLL1.setVisibility(View.VISIBLE);
                    holder.homeSurveyRG1.setVisibility(View.GONE);
                    holder.homeSurveyBt1.setVisibility(View.GONE);
                    List<Column> columns = new ArrayList<>();
                    // The option count drives both the bars and the legend rows; with no options
                    // the chart is empty and no legend is added.
                    int length = p.getPollQuestions().get(0).getPollOptions().size();
                    // This sums all votes so each option can be shown as a share. If every total
                    // is zero, the float division is 0/0 and each percentage is NaN.
                    int total=0;
                    for(int i=0; i<length; i++) {
                        total = total+p.getPollQuestions().get(0).getPollOptions().get(i).getTotal();
                    }
                    for(int i=0; i<length; i++) {
                        PollOption po = p.getPollQuestions().get(0).getPollOptions().get(i);
                        // For example, totals of 3 and 1 give a total of 4, so the percentages are
                        // 75.0 and 25.0.
                        float percent = ((float)po.getTotal())/(float)total*100F;
                        List<SubcolumnValue> subcolumnValues = new ArrayList<>();
                        // The colour comes from the same index as the legend swatch below, so bar
                        // and legend entry match.
                        SubcolumnValue subcolumnValue = new SubcolumnValue(percent, Color.parseColor(colors[i % colors.length]));
                        // Bars carry no value labels; the Y axis gives the percentage scale
                        // instead.
                        subcolumnValue.setLabel("");
                        subcolumnValues.add(subcolumnValue);
                        Column column = new Column(subcolumnValues);
                        column.setHasLabels(false);
                        columns.add(column);
                        LinearLayout ll = generateLL(Color.parseColor(colors[i % colors.length]), po.getOption());
                        holder.homeSurveyLL1.addView(ll);
                    }

                    ColumnChartData data = new ColumnChartData(columns);
                    // With auto-generation off and no values given, the X axis shows no option
                    // names, so the legend built above is what names each bar.
                    Axis axisX = new Axis().setAutoGenerated(false);
                    Axis axisY = new Axis().setHasLines(true);
                    axisX.setName("Options");
                    axisY.setName("Percent (%)");
                    data.setAxisXBottom(axisX);
                    data.setAxisYLeft(axisY);
                    holder.homeSurveyCCV.setColumnChartData(data);
                } else {
                    holder.homeSurveyPCV.setVisibility(View.VISIBLE);
                    holder.homeSurveyCCV.setVisibility(View.GONE);
                    holder.homeSurveyLL1.setVisibility(View.VISIBLE);
                    holder.homeSurveyRG1.setVisibility(View.GONE);
                    holder.homeSurveyBt1.setVisibility(View.GONE);
                    List<SliceValue> slices = new ArrayList<>();
                    // Same vote sum as the column chart, reused here for the slice labels and the
                    // centre text.
                    int length = p.getPollQuestions().get(0).getPollOptions().size();
                    int total=0;
                    for(int i=0; i<length; i++) {
                        total = total+p.getPollQuestions().get(0).getPollOptions().get(i).getTotal();
                    }
                    for(int i=0; i<length; i++) {
                        PollOption po = p.getPollQuestions().get(0).getPollOptions().get(i);
                        float percent = ((float)po.getTotal())/(float)total*100F;
                        // Slices are sized by raw vote count, while the label shows the float
                        // share, e.g. 3 of 4 votes gives "75.0%".
                        slices.add(new SliceValue(po.getTotal(), Color.parseColor(colors[i % colors.length])).setLabel(percent+"%"));
                        LinearLayout ll = generateLL(Color.parseColor(colors[i % colors.length]), po.getOption());
                        holder.homeSurveyLL1.addView(ll);
                    }
                    PieChartData data = new PieChartData(slices);
                    data.setHasLabels(true);
                    // The hole in the pie shows the vote sum, e.g. totals of 3 and 1 show "4
                    // Respondents".
                    data.setHasCenterCircle(true).setCenterText1(total+" Respondents").setCenterText1FontSize(16).setCenterText1Color(Color.parseColor("#004831"));
                    holder.homeSurveyPCV.setPieChartData(data);
                }
            } else {
                holder.homeSurveyPCV.setVisibility(View.GONE);
                holder.homeSurveyCCV.setVisibility(View.GONE);
                holder.homeSurveyLL1.setVisibility(View.GONE);
                holder.homeSurveyRG1.setVisibility(View.VISIBLE);
                holder.homeSurveyBt1.setVisibility(View.VISIBLE);
                // The button stays disabled until an option is checked in this group.
                holder.homeSurveyBt1.setEnabled(false);
                // Removes radio buttons from an earlier binding so options are not added twice
                // when a row is reused.
                holder.homeSurveyRG1.removeAllViews();
                int length = p.getPollQuestions().get(0).getPollOptions().size();
                for(int i=0; i<length; i++) {
                    PollOption po = p.getPollQuestions().get(0).getPollOptions().get(i);
                    RadioButton rb = new RadioButton(mContext);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    rb.setLayoutParams(params);
                    rb.setText(po.getOption());
                    // Each button carries its own response, filled with the poll, its first
                    // question and that option, which the submit button reads back from the
                    // checked button's tag.
                    PollResponse response = new PollResponse();
                    response.setPoll(p);
                    response.setQuestion(p.getPollQuestions().get(0));
                    response.setOption(po);
                    rb.setTag(response);
                    rb.setOnCheckedChangeListener(checkedChangeListener);
                    holder.homeSurveyRG1.addView(rb);
                }
                // Setting a new group listener replaces the one from any earlier binding of this
                // holder.
                holder.homeSurveyRG1.setOnCheckedChangeListener((radioGroup, checkedId) -> {
                    holder.homeSurveyBt1.setEnabled(true);
                });

                // This sends the option checked in this row's own group, not the adapter-wide response
                // field, which holds the option last checked in any poll row.
                holder.homeSurveyBt1.setOnClickListener(view -> {
                    View checked = holder.homeSurveyRG1.findViewById(holder.homeSurveyRG1.getCheckedRadioButtonId());
                    ((HomeSurveyFragment)fragment).submitPollResponse(checked == null ? null : (PollResponse) checked.getTag());
                });
            }
        } else {
            // Image IV2 is shown only for surveys already taken.
            if(p.isPoll_taken()) {
                holder.homeSurveyIV2.setVisibility(View.VISIBLE);
            } else {
                holder.homeSurveyIV2.setVisibility(View.GONE);
            }
            holder.homeSurveyTV2.setText(mContext.getText(R.string.survey));
            holder.homeSurveyPCV.setVisibility(View.GONE);
            holder.homeSurveyCCV.setVisibility(View.GONE);
            holder.homeSurveyLL1.setVisibility(View.GONE);
            holder.homeSurveyRG1.setVisibility(View.GONE);
            // The survey form icon always goes into IV1; loads are tied to the host fragment's
            // lifecycle.
            Glide.with(fragment).load(R.drawable.ic_forms_2).into(holder.homeSurveyIV1);
            holder.homeSurveyBt1.setVisibility(View.GONE);
            // The tap passes the poll under "POLL" with "ENDED" false to a new
            // SurveyDetailFragment, so the Poll model must be Parcelable.
            holder.homeSurveyCL1.setOnClickListener(view -> {
                Bundle arguments = new Bundle();
                arguments.putParcelable("POLL", p);
                arguments.putBoolean("ENDED", false);
                SurveyDetailFragment surveyDetailFragment = new SurveyDetailFragment();
                surveyDetailFragment.setArguments(arguments);
                ((MainActivity)fragment.getActivity()).navigateTo(surveyDetailFragment, false);
            });
        }
    }

    @Override
    public int getItemCount() {
        return polls.size();
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no findViewById
     * calls.
     */
    class HomeSurveyViewHolder extends RecyclerView.ViewHolder {

        Button homeSurveyBt1;
        ColumnChartView homeSurveyCCV;
        ConstraintLayout homeSurveyCL1;
        ImageView homeSurveyIV1, homeSurveyIV2;
        LinearLayout homeSurveyLL1;
        PieChartView homeSurveyPCV;
        RadioGroup homeSurveyRG1;
        TextView homeSurveyTV1, homeSurveyTV2;

        HomeSurveyViewHolder(View itemView){
            super(itemView);
            homeSurveyBt1 = itemView.findViewById(R.id.homeSurveyBt1);
            homeSurveyCCV = itemView.findViewById(R.id.homeSurveyCCV);
            homeSurveyCL1 = itemView.findViewById(R.id.homeSurveyCL1);
            homeSurveyIV1 = itemView.findViewById(R.id.homeSurveyIV1);
            homeSurveyIV2 = itemView.findViewById(R.id.homeSurveyIV2);
            homeSurveyLL1 = itemView.findViewById(R.id.homeSurveyLL1);
            homeSurveyPCV = itemView.findViewById(R.id.homeSurveyPCV);
            homeSurveyTV1 = itemView.findViewById(R.id.homeSurveyTV1);
            homeSurveyTV2 = itemView.findViewById(R.id.homeSurveyTV2);
            homeSurveyRG1 = itemView.findViewById(R.id.homeSurveyRG1);


        }
    }

    /**
     * Builds one legend row: a 60x60 px swatch of the given colour, then the label with a 20 px
     * left margin.
     */
    private LinearLayout generateLL(int color, String label) {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        TextView textView = new TextView(mContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(20,0,0,0);
        textView.setLayoutParams(params);
        textView.setText(label);
        // getDimension already returns pixels, so the size is applied in px to avoid scaling it a
        // second time.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen.item_text_size3));
        View view = new View(mContext);
        view.setLayoutParams(new LinearLayout.LayoutParams(60,60));
        view.setBackgroundColor(color);
        linearLayout.addView(view);
        linearLayout.addView(textView);
        return linearLayout;
    }

    /**
     * Only check events are stored; unchecking is ignored, so the field keeps the latest choice
     * from any row.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = (buttonView, isChecked) -> {
        if(isChecked) {
            response  = (PollResponse) buttonView.getTag();
        }
    };

}
