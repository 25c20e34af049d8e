/*
 * Loads the active polls and surveys for the stored user into a RecyclerView and posts one answer
 * back. onViewCreated calls fetchSurveys, which builds a fresh empty list and adapter and queues a
 * JSON POST. surveyListener turns the reply into Poll, PollQuestion and PollOption objects and
 * inserts them into that list one by one. submitPollResponse sends an answer whose reply goes to
 * submitListener, which calls fetchSurveys again so the rows are rebuilt from the server. The host
 * MainActivity's progress bar, shown before a request, is hidden by surveyListener or
 * errorListener.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.model.PollOption;
import com.dalvavik.aptdlearninghub.model.PollQuestion;
import com.dalvavik.aptdlearninghub.model.PollResponse;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.HomeSurveyRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.StoredPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeSurveyFragment extends BaseFragment {
    private RecyclerView homeSurveyRV1;
    /**
     * polls and adapter are both replaced by every fetchSurveys call, and the listeners read the
     * fields only when a reply arrives, so rows go into the current pair.
     */
    private List<Poll> polls;
    private HomeSurveyRVAdapter adapter;

    public HomeSurveyFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home_survey, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeSurveyRV1 = view.findViewById(R.id.homeSurveyRV1);
        fetchSurveys();
    }

    /**
     * Starts from a new empty list and a new adapter each time, so the refresh after a submission
     * replaces the old rows instead of adding a second copy of every poll.
     */
    private void fetchSurveys() {
        polls = new ArrayList<>();
        homeSurveyRV1.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        homeSurveyRV1.setLayoutManager(layoutManager);
        // Passing HomeSurveyFragment.this gives the adapter a reference back to this fragment and
        // its public submitPollResponse.
        adapter = new HomeSurveyRVAdapter(getActivity(), R.layout.item_survey_home, polls, HomeSurveyFragment.this);
        homeSurveyRV1.setAdapter(adapter);
        // The cast assumes the host activity is MainActivity; the null check skips the progress
        // bar while the fragment is detached.
        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), true);
        final JSONObject input = new JSONObject();
        try {
            // If put throws, control jumps to the catch below and no request is queued.
            input.put("user_id", StoredPref.getInstance(getActivity()).getUserID());

            StringRequest stringRequest = new StringRequest(
                    Request.Method.POST,
                    "https://www.portal.example/public/api/survey/getActivePollsAndSurveys",
                    surveyListener,
                    errorListener) {
                // Overriding getBody makes the serialized JSON object the whole request body;
                // getBytes uses the platform default charset, UTF-8 on Android, which matches the
                // content type below.
                @Override
                public byte[] getBody() {
                    return input.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private Response.Listener<String> surveyListener = response -> {
        if (getActivity() != null)
            ((MainActivity) getActivity())
                    .showProgressBar(getView(), false);
        Log.i("HOME", "surveys response: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            // Any result other than success, in any letter case, ends the parse with nothing
            // added, as does a reply with no result key.
            String result = jsonObject.optString("result");
            if (!result.equalsIgnoreCase("success"))
                return;
            JSONArray items = jsonObject.optJSONArray("items");
            // x doubles as the insert position: polls starts empty in fetchSurveys and gains one
            // poll per pass, so the third item, x = 2, lands at index 2 and is notified as
            // position 2.
            for (int x = 0; x < items.length(); x ++) {
                JSONObject pollObj = items.optJSONObject(x);
                int poll_id = pollObj.optInt("poll_id");
                String poll_title = pollObj.optString("poll_title");
                int poll_type = pollObj.optInt("poll_type");
                boolean poll_running = pollObj.optBoolean("poll_running");
                boolean poll_taken = pollObj.optBoolean("poll_taken");
                // result_type falls back to 0 when absent and is stored on the Poll only for polls
                // the user has already taken.
                int result_type = pollObj.optInt("result_type", 0);
                List<PollQuestion> pollQuestions = new ArrayList<>();
                // Only poll_type 1 carries questions; any other type keeps an empty question list.
                if (poll_type == 1) {
                    JSONArray questions = pollObj.optJSONArray("questions");
                    for (int i = 0; i < questions.length(); i++) {
                        JSONObject questionObj = questions.optJSONObject(i);
                        int question_id = questionObj.optInt("question_id");
                        String question = questionObj.optString("question");
                        int questionType = questionObj.optInt("question_type");

                        JSONArray pollOptions = questionObj.optJSONArray("options");
                        int optionsLength = pollOptions.length();
                        List<PollOption> options = new ArrayList<>();
                        for (int p = 0; p < optionsLength; p++) {
                            JSONObject optionObj = pollOptions.optJSONObject(p);
                            int option_id = optionObj.optInt("option_id");
                            String option = optionObj.optString("option");
                            PollOption pollOption = new PollOption();
                            pollOption.setOption_id(option_id);
                            pollOption.setOption(option);
                            // Vote totals are copied only when poll_taken is true; for untaken
                            // polls each option keeps the total a new PollOption starts with.
                            if (poll_taken)
                                pollOption.setTotal(optionObj.optInt("total"));
                            options.add(pollOption);
                        }
                        PollQuestion pollQuestion = new PollQuestion();
                        pollQuestion.setQuestion_id(question_id);
                        pollQuestion.setQuestion(question);
                        pollQuestion.setQuestion_type(questionType);
                        pollQuestion.setPollOptions(options);
                        pollQuestions.add(pollQuestion);
                    }
                }
                Poll poll = new Poll();
                poll.setPoll_id(poll_id);
                poll.setPoll_title(poll_title);
                poll.setPoll_type(poll_type);
                poll.setPoll_running(poll_running);
                poll.setPoll_taken(poll_taken);
                poll.setPollQuestions(pollQuestions);
                if (poll_taken)
                    poll.setResult_type(result_type);
                // Both fields are set in fetchSurveys before the request is queued, so this check
                // passes whenever that call ran first.
                if (polls != null && adapter != null) {
                    polls.add(poll);
                    adapter.notifyItemInserted(x);
                }
            }
        } catch (JSONException e) {
            // Only the JSONObject constructor can throw here, on text that is not a JSON object;
            // the opt getters return defaults instead, so a malformed reply adds no rows.
            e.printStackTrace();
        }
    };

    /**
     * Shared by the fetch and submit requests: either failure hides the progress bar and logs the
     * message, and the list is left as it was.
     */
    private Response.ErrorListener errorListener = error -> {
        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        Log.e("HOME", "topics error "+ error.getMessage());
    };

    /**
     * The submission reply is only logged, and then, while the fragment is still attached, the
     * list is rebuilt so the answered poll is read again from the server.
     */
    private Response.Listener<String> submitListener = response -> {
        Log.i("SURVEY", "response: " + response);
        if (getActivity() != null)
            fetchSurveys();
    };

    /**
     * Sends one answer as a single answers entry holding the question's id and type and the chosen
     * option's id, together with the user id, poll id and poll type. A null pollResponse does
     * nothing.
     */
    public void submitPollResponse(PollResponse pollResponse) {
        if (pollResponse != null) {
            final JSONObject input = new JSONObject();
            try {
                JSONArray answerList = new JSONArray();
                JSONObject answerObj = new JSONObject();
                answerObj.put("question_id", pollResponse.getQuestion().getQuestion_id());
                answerObj.put("question_type", pollResponse.getQuestion().getQuestion_type());
                answerObj.put("answer", pollResponse.getOption().getOption_id());
                answerList.put(answerObj);

                input.put("user_id", StoredPref.getInstance(getActivity()).getUserID());
                input.put("poll_id", pollResponse.getPoll().getPoll_id());
                input.put("poll_type", pollResponse.getPoll().getPoll_type());
                input.put("answers", answerList);
                Log.i("SURVEY", input.toString());
                // Shown before queuing; after a successful submit, fetchSurveys shows it again and
                // surveyListener hides it, while on failure errorListener hides it.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).showProgressBar(getView(), true);
                StringRequest stringRequest = new StringRequest(
                        Request.Method.POST,
                        "https://www.portal.example/public/api/survey/submitResponse",
                        submitListener,
                        errorListener) {
                    @Override
                    public byte[] getBody() throws AuthFailureError {
                        return input.toString().getBytes();
                    }

                    @Override
                    public String getBodyContentType() {
                        return "application/json; charset=utf-8";
                    }
                };

                AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
