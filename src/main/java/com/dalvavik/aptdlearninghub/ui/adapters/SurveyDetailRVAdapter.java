/*
 * Renders a survey's questions as RecyclerView rows and reports answers back to the
 * SurveyDetailFragment passed in. A question of type 1 shows its options as radio buttons, rebuilt
 * on every bind; any other type shows a free-text field. Two fragment calls carry the state.
 * addAnswer(position, question id, question type, answer) records an answer, and
 * updateState(position, flag) says whether that row now counts as answered. Each holder keeps its
 * current TextWatcher so the next bind can detach it before the field serves another question.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.PollOption;
import com.dalvavik.aptdlearninghub.model.PollQuestion;
import com.dalvavik.aptdlearninghub.model.PollResponse;
import com.dalvavik.aptdlearninghub.ui.fragments.SurveyDetailFragment;

import java.util.List;

public class SurveyDetailRVAdapter extends RecyclerView.Adapter<SurveyDetailRVAdapter.DetailViewHolder> {

    private Context context;
    private List<PollQuestion> pollQuestions;
    private SurveyDetailFragment fragment;

    /**
     * The fragment receives every answer and state change, so it must be non-null before any row
     * is bound or edited.
     */
    public SurveyDetailRVAdapter(Context context, List<PollQuestion> pollQuestions, SurveyDetailFragment fragment) {
        this.context = context;
        this.pollQuestions = pollQuestions;
        this.fragment = fragment;
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the stored context rather than the parent's.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_survey_detail, parent, false);
        return new DetailViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        final PollQuestion pollQuestion = pollQuestions.get(position);
        holder.surDetailTV1.setText(pollQuestion.getQuestion());

        // If last item remove end view
        if ((position + 1) == pollQuestions.size()) {
            holder.surDetailV1.setVisibility(View.GONE);
        } else {
            holder.surDetailV1.setVisibility(View.VISIBLE);
        }



        //RadioGroup setup
        if (pollQuestion.getQuestion_type() == 1) {
            holder.surDetailET1.setVisibility(View.GONE);
            holder.surDetailRG1.setVisibility(View.VISIBLE);

            // One RadioButton is created per option and added to the group on this bind, in place of
            // the buttons of the holder's previous bind.
            holder.surDetailRG1.removeAllViews();
            // Each button's tag holds a PollResponse that pairs this question with one option. The
            // check listener reads the question and option back from that tag.
            final int size = pollQuestion.getPollOptions().size();
            for (int i = 0; i < size; i++) {
                final PollOption pollOption = pollQuestion.getPollOptions().get(i);
                final RadioButton radioButton = new RadioButton(context);
                radioButton.setLayoutParams(
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                radioButton.setText(pollOption.getOption());

                PollResponse pollResponse = new PollResponse();
                pollResponse.setQuestion(pollQuestion);
                pollResponse.setOption(pollOption);
                radioButton.setTag(pollResponse);

                radioButton.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    // Only the newly checked button reports an answer; the button that loses its
                    // check fires with false and is ignored. The answer is the option id as a
                    // string, so an option id of 7 gives "7".
                    if (isChecked) {
                        final PollResponse selectedResponse = (PollResponse) buttonView.getTag();
                        final int question_id = selectedResponse.getQuestion().getQuestion_id();
                        final int question_type = selectedResponse.getQuestion().getQuestion_type();
                        final String answer = String.valueOf(selectedResponse.getOption().getOption_id());
                        fragment.addAnswer(position, question_id, question_type, answer);
                    }
                });

                holder.surDetailRG1.addView(radioButton);
            }
            // This group listener only sets the state flag. The answer itself comes from the
            // button listener above, and the radio path never passes false to updateState.
            holder.surDetailRG1.setOnCheckedChangeListener((group, checkedId) -> fragment.updateState(position, true));
        }
        //EditText setup
        else{
            holder.surDetailET1.setVisibility(View.VISIBLE);
            holder.surDetailRG1.setVisibility(View.GONE);


            TextWatcher textWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // This runs on every keystroke. Emptying the field marks the row unanswered,
                    // and any text marks it answered.
                    if (s.length() == 0){
                        fragment.updateState(position, false);
                    }else{
                        fragment.updateState(position, true);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // An empty field sends no answer, so clearing the text changes only the state,
                    // through onTextChanged.
                    if (s.length() > 0) {
                        final int question_id = pollQuestion.getQuestion_id();
                        final int question_type = pollQuestion.getQuestion_type();
                        final String answer = s.toString();
                        fragment.addAnswer(position, question_id, question_type, answer);
                    }
                }
            };

            // The watcher and text of the holder's previous bind belong to another question.
            holder.surDetailET1.removeTextChangedListener(holder.textWatcher);
            // The field is cleared after the old watcher is removed and before the new one is
            // added, so neither watcher sees the clear and no state update fires. Text typed
            // during an earlier bind is not restored.
            holder.surDetailET1.setText("");
            holder.textWatcher = textWatcher;
            holder.surDetailET1.addTextChangedListener(textWatcher);
        }
    }

    @Override
    public int getItemCount() {
        return pollQuestions == null ? 0 : pollQuestions.size();
    }

    class DetailViewHolder extends RecyclerView.ViewHolder {

        private ConstraintLayout surDetailCL1;
        private EditText surDetailET1;
        private LinearLayout surDetailLL1;
        private RadioGroup surDetailRG1;
        private TextView surDetailTV1;
        private View surDetailV1;
        /**
         * Holds the watcher attached by the most recent text-type bind. It is null until the first
         * such bind, and radio binds leave it unchanged.
         */
        private TextWatcher textWatcher;

        public DetailViewHolder(View view) {
            super(view);
            surDetailCL1 = view.findViewById(R.id.surDetailCL1);
            surDetailET1 = view.findViewById(R.id.surDetailET1);
            surDetailLL1 = view.findViewById(R.id.surDetailLL1);
            surDetailRG1 = view.findViewById(R.id.surDetailRG1);
            surDetailTV1 = view.findViewById(R.id.surDetailTV1);
            surDetailV1 = view.findViewById(R.id.surDetailV1);
        }
    }

}
