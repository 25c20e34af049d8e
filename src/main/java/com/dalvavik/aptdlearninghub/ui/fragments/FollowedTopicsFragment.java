/*
 * Lists the topics the signed-in user follows, loaded as JSON from a web API through Volley.
 * onCreate builds the request URL once from the USERID in default shared preferences, and
 * onViewCreated gets the RecyclerView from MainActivity and gives it a vertical layout and
 * dividers. Each onResume puts in a new empty list and adapter, then sends the GET. Volley calls
 * back onResponse, which turns the data array into TopicModel rows and refreshes the adapter, or
 * onErrorResponse, which hides the progress bar. The list, adapter and pending request are shared
 * between the lifecycle methods and these callbacks, so the adapter set up in onResume must exist
 * before a reply is handled.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.ThreadRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedTopicsFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Made new and empty on every onResume and filled only by onResponse; the adapter holds this
     * same list, so rows appear by adding to it and then notifying the adapter.
     */
    private List<TopicModel> topicModelList;

    /**
     * Built once per fragment instance in onCreate and reused on every resume.
     */
    private String actualUrl;

    private RecyclerView followedTopicsRV;
    private ThreadRVAdapter adapter;
    /**
     * The last queued request, kept so that doRequestTask can cancel it before queueing the next
     * one.
     */
    private StringRequest request;

    public FollowedTopicsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The %s is filled with the stored user id, so the reply lists that user's followed
        // topics.
        String partialUrl = "https://www.training-site.example/public/api/follow/topic/%s";
        String userID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("USERID", null);
        actualUrl = String.format(partialUrl, userID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_followed_topics, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // MainActivity's helper returns the RecyclerView for this layout; the cast requires
            // the host activity to be a MainActivity.
            followedTopicsRV = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            followedTopicsRV.setLayoutManager(linearLayoutManager);

        }
        // This runs outside the null check, so it relies on followedTopicsRV having been set just
        // above.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(followedTopicsRV.getContext(),
                DividerItemDecoration.VERTICAL);
        followedTopicsRV.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public void onResume() {
        super.onResume();

        // A new list and adapter on each resume means that coming back to this screen starts empty
        // and reloads, rather than adding the reply to rows already shown.
        topicModelList = new ArrayList<>();
        adapter = new ThreadRVAdapter(getActivity(), R.layout.item_topic, topicModelList, false);
        followedTopicsRV.setAdapter(adapter);

        doRequestTask(actualUrl);

    }

    /**
     * Shows the progress bar, then queues a GET on the shared request queue, cancelling one still
     * waiting, whose list is gone. The reply comes back through onResponse or onErrorResponse.
     */
    private void doRequestTask(String url) {
        Log.i("VOLLEY", "url: " + url);
        ((MainActivity) getActivity()).showProgressBar(getView(), true);
        if (request != null) request.cancel();
        request = new StringRequest(Request.Method.GET, url, this, this);
        // The request goes on the shared queue held by AppSingleton; this fragment is both its
        // success listener and its error listener.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        try {
            // A reply can arrive after the fragment has left its activity, and getActivity then
            // returns null, so the bar is hidden only while attached.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }

        } catch (NullPointerException e) {
            Log.e("ERROR", e.getMessage());
        }

    }

    @Override
    public void onResponse(String response) {
        try {
            // The reply is expected to be an object with result, url and data keys; a body that is
            // not a JSON object throws JSONException, which is handled in the catch below.
            JSONObject rootObj = new JSONObject(response);
            String result = rootObj.optString("result");
            Log.i("VOLLEY", "result: " + result);

            // optString returns an empty string for a missing result, so such a reply counts as
            // non-success and the list stays empty.
            if (result.equalsIgnoreCase("success")) {
                String baseUrl = rootObj.optString("url");
                // optJSONArray returns null when data is absent, and dataArray.length() then
                // throws NullPointerException, which the catch turns into a ParseError.
                JSONArray dataArray = rootObj.optJSONArray("data");


                for (int i = 0, size = dataArray.length(); i < size; i++) {
                    JSONObject objectInArray = dataArray.getJSONObject(i);
                    TopicModel topicModel = new TopicModel();
                    // optInt gives 0 for a missing or non-numeric id, so such a row gets the id
                    // "0".
                    topicModel.setId(String.valueOf(objectInArray.optInt("id")));
                    topicModel.setTitle(objectInArray.optString("topicTitle"));
                    topicModel.setFirstName(objectInArray.optString("firstname"));
                    topicModel.setLastName(objectInArray.optString("lastname"));
                    topicModel.setCategory(objectInArray.optString("name"));
                    topicModel.setLikes(objectInArray.optInt("likes"));
                    // Image paths are joined to the reply's base url: a url of "img/" plus a
                    // topicImg of "a.png" gives "img/a.png".
                    topicModel.setImageUrl(baseUrl + objectInArray.optString("topicImg"));
                    topicModel.setUserID(String.valueOf(objectInArray.optInt("userID")));
                    topicModelList.add(topicModel);

                }

                // One full refresh after all rows are added, rather than one notification per row.
                adapter.notifyDataSetChanged();

            }

            // This runs for both success and non-success results. An exception thrown above skips
            // it, and the reply is then handled as a failed request.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // Parse failures take the same path as network errors, so the progress bar is still
            // hidden.
            onErrorResponse(new ParseError(e));
        }

    }

}
