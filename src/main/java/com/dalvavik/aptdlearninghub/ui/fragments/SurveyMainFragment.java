/*
 * Downloads the user's polls and surveys, turns the JSON reply into Poll objects and hands them to
 * a tabbed pager. onViewCreated sets the title, links the tab strip to the ViewPager, creates the
 * polls list and calls fetchSurveys. fetchSurveys posts the user ID as a JSON body through the
 * shared Volley queue while a progress bar shows. fetchSurveyListener hides the bar, parses each
 * item with its questions and options, and sets a SurveyPagerAdapter over the full list;
 * errorListener hides the bar and shows a toast instead.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.Poll;
import com.dalvavik.aptdlearninghub.model.PollOption;
import com.dalvavik.aptdlearninghub.model.PollQuestion;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.SurveyPagerAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.StoredPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyMainFragment extends Fragment {

    private TabLayout surveyTL1;
    private ViewPager surveyVP1;

    /**
     * Cleared by fetchSurveys and filled by fetchSurveyListener; it must exist before fetchSurveys
     * runs, which onViewCreated ensures.
     */
    private List<Poll> polls;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_survey_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Log.i("FRAGMENT", "SurveyMainFragment onViewCreated");

        // getActivity is null once the fragment is detached, so the title change is skipped then;
        // the cast assumes the host is MainActivity.
        if (getActivity() != null)
            ((MainActivity) getActivity()).changeTitle(getString(R.string.title_opinion));

        surveyTL1 = view.findViewById(R.id.surveyTL1);
        surveyVP1 = view.findViewById(R.id.surveyVP1);

        // Linking first lets the tabs follow the adapter that the response later sets on the
        // pager.
        surveyTL1.setupWithViewPager(surveyVP1);

        polls = new ArrayList<>();

        // Every view creation starts a new request, so coming back to this screen reloads the
        // data.
        fetchSurveys();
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
            case R.id.action_message:
                ((MainActivity) getActivity()).navigateTo(new PrivateFragment2(), true);
                break;

            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /*--  * -- HTTP REQUEST FUNCTIONS --  * --  */

    public void fetchSurveys() {

        // Clearing first keeps a repeated call from appending a second copy of the results.
        polls.clear();

        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), true);

        final JSONObject object = new JSONObject();
        try {
            // The body holds only user_id, read from stored preferences. A JSONException from put
            // skips sending the request altogether.
            object.put("user_id", StoredPref.getInstance(getActivity()).getUserID());

            // create volley request
            StringRequest request = new StringRequest(Request.Method.POST, "https://www.learninghub.example/public/api/survey/getPollAndSurveys", fetchSurveyListener, errorListener) {
                // Overriding getBody and getBodyContentType sends the JSON object as the raw
                // request body instead of form parameters.
                @Override
                public byte[] getBody() throws AuthFailureError {
                    return object.toString().getBytes();
                }

                @Override
                public String getBodyContentType() {
                    return "application/json; charset=utf-8";
                }
            };

            // Volley runs the request off the main thread and calls one of the two listener fields
            // back on the main thread.
            AppSingleton.getInstance(getActivity()).addToRequestQueue(request);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /*--  * -- LISTENERS --  * --  */

    private Response.Listener<String> fetchSurveyListener = (String response) -> {

        // The reply must be JSON whose result equals success in any letter case; otherwise nothing
        // is built and no adapter is set. A body that is not valid JSON lands in the catch, which
        // shows a toast.
        Log.i("SURVEY", "response: " + response);

        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), false);

        try {
            JSONObject jo = new JSONObject(response);
            String result = jo.optString("result");
            if (result.equalsIgnoreCase("success")) {
                JSONArray ja = jo.optJSONArray("items");
                int length = ja.length();
                for (int i = 0; i < length; i++) {
                    JSONObject obj = ja.optJSONObject(i);
                    // Missing keys fall back to org.json defaults: 0 for ints, an empty string for
                    // strings and false for booleans, so a poll without poll_running reads as not
                    // running.
                    int poll_id = obj.optInt("poll_id");
                    String poll_title = obj.optString("poll_title");
                    int poll_type = obj.optInt("poll_type");
                    boolean poll_running = obj.optBoolean("poll_running");
                    boolean poll_taken = obj.optBoolean("poll_taken");
                    String poll_start_date = obj.optString("poll_start_date");
                    String poll_end_date = obj.optString("poll_end_date");

                    // Stays empty for every type other than 1, so those polls carry an empty
                    // question list rather than null.
                    List<PollQuestion> pollQuestions = new ArrayList<>();

                    // only poll type 1 carries questions with options
                    if (poll_type == 1) {
                        // Options keep server order. For example, a question with three options
                        // yields a PollQuestion holding three PollOption objects in that order.
                        JSONArray ja_questions = obj.optJSONArray("questions");
                        int length_questions = ja_questions.length();
                        for (int j = 0; j < length_questions; j++) {
                            JSONObject obj_questions = ja_questions.optJSONObject(j);
                            int question_id = obj_questions.optInt("question_id");
                            String question = obj_questions.optString("question");
                            int question_type = obj_questions.optInt("question_type");
                            JSONArray ja_options = obj_questions.optJSONArray("options");
                            int length_options = ja_options.length();
                            List<PollOption> pollOptions = new ArrayList<>();
                            for (int k = 0; k < length_options; k++) {
                                JSONObject obj_options = ja_options.optJSONObject(k);
                                int option_id = obj_options.optInt("option_id");
                                String option = obj_options.optString("option");

                                PollOption pollOption = new PollOption();
                                pollOption.setOption_id(option_id);
                                pollOption.setOption(option);

                                pollOptions.add(pollOption);
                            }

                            PollQuestion pollQuestion = new PollQuestion();
                            pollQuestion.setQuestion_id(question_id);
                            pollQuestion.setQuestion(question);
                            pollQuestion.setQuestion_type(question_type);
                            pollQuestion.setPollOptions(pollOptions);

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
                    poll.setPoll_start_date(poll_start_date);
                    poll.setPoll_end_date(poll_end_date);

                    polls.add(poll);
                }

                // The view may be gone or the fragment detached when the reply arrives; isAdded
                // guards getChildFragmentManager, which needs an attached fragment.
                if(surveyVP1 != null && isAdded()) {
                    SurveyPagerAdapter pagerAdapter = new SurveyPagerAdapter(getChildFragmentManager(), polls);
                    surveyVP1.setAdapter(pagerAdapter);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A parse failure part-way leaves polls holding the items read so far, with no adapter
            // set.
            if (getActivity() != null)
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Hides the progress bar and shows a short toast while the fragment is attached; polls keep
     * whatever the last clear left, which is empty.
     */
    private Response.ErrorListener errorListener = (VolleyError error) -> {

        Log.i("SURVEY", "error: " + error.getMessage());

        // Each step checks the activity on its own, because the request may finish after the
        // fragment is detached.
        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), false);

        if (getActivity() != null)
            Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
    };
}
