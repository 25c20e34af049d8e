/*
 * Lists the categories the current user follows. onCreate builds the request address from the
 * stored user id, and onViewCreated gets a list view from the host activity and adds row dividers.
 * Every onResume creates a new empty list and adapter and fetches again. The reply is parsed into
 * category models appended to that list, and a failed or unparsable reply only hides the progress
 * bar, leaving the list empty.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.content.SharedPreferences;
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
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.CategoryListRecyclerViewAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedCategoriesFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    private static final String baseThreadListURL = "https://www.course-site.example/public/api/follow/category/";
    /**
     * Fixed in onCreate. The user id is read only once, so the address changes only when the
     * fragment is created again.
     */
    private String actualUrl;
    private RecyclerView followedCategoriesRV;
    private List<CategoryModel> categoryModelList;
    private CategoryListRecyclerViewAdapter adapter;
    /**
     * Holds the last fetch, so a fetch from a later resume cancels one still running.
     */
    private StringRequest stringRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String userID = pref.getString("USERID", null);
        actualUrl = "https://www.study-portal.example/public/api/follow/category/" + userID;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_followed_topics, container, false);
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        if (getActivity() != null) {
            // The host's helper supplies the list view for this layout, and the layout manager is
            // set here.
            followedCategoriesRV = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(v);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            followedCategoriesRV.setLayoutManager(layoutManager);
        }
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(followedCategoriesRV.getContext(), DividerItemDecoration.VERTICAL);
        // Adds a line between rows of the vertical list.
        followedCategoriesRV.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("LIFE", "FollowedCategoriesFragment: onResume");
        // A new list and adapter on every resume means returning to the screen never mixes rows
        // from an earlier fetch with new ones.
        categoryModelList = new ArrayList<>();
        adapter = new CategoryListRecyclerViewAdapter(getActivity(), R.layout.item_followed_category, categoryModelList);
        followedCategoriesRV.setAdapter(adapter);
        doRequestTask(actualUrl);
    }

    private void doRequestTask(String url) {
        ((MainActivity) getActivity()).showProgressBar(getView(), true);
        Log.i("VOLLEY", "FollowedCategoriesFragment:url: " + url);
        if (stringRequest != null) stringRequest.cancel();
        // This fragment handles the reply and the error itself.
        stringRequest = new StringRequest(Request.Method.GET, url, this, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        }
    }

    @Override
    public void onResponse(String response) {
        // Malformed JSON and a missing "data" array (optJSONArray gives null) both end in the
        // catch below, which handles the reply as a failed request.
        try {
            JSONObject json = new JSONObject(response);
            String result = json.optString("result");
            Log.i("VOLLEY", "result: " + result);
            if (result.equalsIgnoreCase("success")) {
                String baseURL = json.optString("url");
                JSONArray jsonArray = json.optJSONArray("data");
                int count = jsonArray.length();
                Log.i("CHECK", "FollowedCategoriesFragment:length: " + count);
                for (int i = 0; i < count; i++) {
                    JSONObject jObject = jsonArray.getJSONObject(i);
                    CategoryModel catModel = new CategoryModel();
                    // optInt gives 0 for a missing or non-numeric cat_id, so the id becomes "0".
                    catModel.setCategoryID(String.valueOf(jObject.optInt("cat_id")));
                    catModel.setName(jObject.optString("name"));
                    catModel.setDescription(jObject.optString("description"));
                    // Image paths are joined to the reply's url field as plain text.
                    catModel.setImageURL(baseURL + jObject.optString("image"));
                    catModel.setStatus(jObject.optString("status"));
                    categoryModelList.add(catModel);
                }
                // One notify call after all rows are added, rather than one per row.
                adapter.notifyDataSetChanged();
            }
            // Also reached when result is not success, so the bar is hidden and the list stays
            // empty.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // Wraps the cause in a ParseError so the same error handler hides the progress bar.
            onErrorResponse(new ParseError(e));
        }
    }
}
