/*
 * Fetches up to LIMIT topics for the stored user with a GET request and lists them in a
 * RecyclerView through ThreadRVAdapter. onViewCreated calls fetchTopics, which creates a fresh
 * list and adapter, shows the host MainActivity's progress bar and queues the request.
 * topicsListener hides the bar and fills that list; errorListener only hides it and logs.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.ThreadRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.StoredPref;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeTopicFragment extends BaseFragment {
    /**
     * Sent as the last path segment after the user id, so user 7 requests a path ending in /7/20.
     */
    private static final int LIMIT = 20;
    private RecyclerView homeTopicRV1;
    private List<TopicModel> topicModelList;
    private ThreadRVAdapter adapter;

    public HomeTopicFragment(){
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_home_topic, container, false);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        homeTopicRV1 = view.findViewById(R.id.homeTopicRV1);
        fetchTopics();
    }

    private void fetchTopics() {
        // A new list and adapter on each call keep a repeated fetch from stacking rows on top of
        // older ones.
        topicModelList = new ArrayList<>();
        homeTopicRV1.setNestedScrollingEnabled(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        homeTopicRV1.setLayoutManager(layoutManager);
        adapter = new ThreadRVAdapter(getActivity(), R.layout.item_topic, topicModelList, false);
        homeTopicRV1.setAdapter(adapter);
        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), true);
        String getUrl = "https://www.portal.example/public/api/topic/list" + "/" + StoredPref.getInstance(getActivity()).getUserID() + "/" + LIMIT;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getUrl, topicsListener, errorListener);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private Response.Listener<String> topicsListener = response -> {
        if (getActivity() != null)
            ((MainActivity) getActivity())
                    .showProgressBar(getView(), false);
        Log.i("HOME", "topics response: " + response);
        try {
            JSONObject jsonObject = new JSONObject(response);
            String result = jsonObject.optString("result");
            Log.i("VOLLEY", "result: " + result);
            if (result.equalsIgnoreCase("success")) {
                // The reply's url value is put in front of each relative topicImg path to form the
                // image address.
                String baseURL = jsonObject.optString("url");
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                int length = jsonArray.length();
                for (int i = 0; i < length; i++) {
                    // Unlike the opt getters, getJSONObject throws for an entry that is not an
                    // object; rows added before it stay in the list.
                    JSONObject obj = jsonArray.getJSONObject(i);
                    TopicModel model = new TopicModel();
                    // id is read as an int and stored as text, so a missing id becomes the string
                    // 0.
                    model.setId(String.valueOf(obj.optInt("id")));
                    model.setTitle(obj.optString("topicTitle"));
                    model.setFirstName(obj.optString("firstname"));
                    model.setLastName(obj.optString("lastname"));
                    model.setCategory(obj.optString("name"));
                    model.setLikes(obj.optInt("likes"));
                    model.setComments(obj.optInt("comments"));
                    model.setImageUrl(baseURL + obj.optString("topicImg"));
                    model.setUserID(obj.optString("userID"));
                    topicModelList.add(model);
                    // i equals the new row's position because the list starts empty in
                    // fetchTopics.
                    adapter.notifyItemInserted(i);
                }
            }
        } catch (JSONException | NullPointerException e) {
            // NullPointerException is caught too, for example when the reply has no data array:
            // optJSONArray then returns null and length() fails before any row is added.
            e.printStackTrace();
        }
    };

    /**
     * Only logs and hides the progress bar; the empty list set up in fetchTopics stays on screen.
     */
    private Response.ErrorListener errorListener = error -> {
        Log.e("HOME", "topics error "+ error.getMessage());
        if (getActivity() != null)
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
    };
}
