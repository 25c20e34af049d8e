/*
 * Shows the topics of one category, passed in through the CAT and CATID arguments, and lets the
 * user follow or unfollow that category from the options menu. onCreate builds two GET URLs from
 * the stored USERID. Each onResume rebuilds the list and adapter and fetches the topics. A success
 * reply, or a "failed" reply with the message "no data", then triggers a fetch of the user's
 * followed categories, whose listener switches the like and unlike menu items. Like and unlike
 * both post the same follow request, and the reply's message decides whether the local
 * followed-category table gains or loses the category. mMenu, stored when the options menu is
 * built, is shared with the followed-list listener that changes it later.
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
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.ThreadRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is the Volley listener and error listener for the topic-list GET. The follow POST
 * uses the listener fields further down. The followed-list GET has its own success listener but
 * reuses this class's onErrorResponse.
 */
public class ThreadListFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    /**
     * Inserted as a path segment between the user ID and the category ID of the topic-list URL.
     */
    private final String LIMIT = "100";
    private CategoryModel categoryModel;
    private String actualUrl;
    private String followedActualURL;
    private RecyclerView threadListRV1;
    private ThreadRVAdapter adapter;
    private List<TopicModel> topicModelList;
    /**
     * Package-private and assigned in onCreateOptionsMenu; followedListListener reads it to change
     * item visibility after the followed list arrives.
     */
    Menu mMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // categoryModel and both URLs are assigned only when arguments are present.
        if(getArguments()!= null) {
            // This defaults to "-1" when no user is stored. The followed URL below uses a null
            // default, which string concatenation writes into the path as "null".
            String userId = sharedPreferences.getString("USERID","-1");
            String categoryId = getArguments().getString("CATID");
            categoryModel = (CategoryModel) getArguments().getSerializable("CAT");
            // For example, user "7" and category "3" give the path topic/list/7/100/3 under the
            // api base.
            actualUrl = "https://www.portal.example/public/api" + "/" + "topic/list" + "/" + userId + "/" + LIMIT + "/" + categoryId;
            followedActualURL = "https://www.portal.example/public/api" + "/" + "follow/category" + "/" + sharedPreferences.getString("USERID", null);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragView = inflater.inflate(R.layout.fragment_thread_list,container,false);
        // Required so that onCreateOptionsMenu is called, where item visibility is set for this
        // category.
        setHasOptionsMenu(true);
        return fragView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() != null) {
            ((MainActivity) getActivity()).changeTitle(categoryModel.getName());
            // MainActivity builds the RecyclerView from the inflated view. It gets its layout
            // manager here, before onResume attaches the adapter.
            threadListRV1 = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(view);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity().getApplicationContext());
            threadListRV1.setLayoutManager(llm);
        }
        // Draws a vertical divider between topic rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(threadListRV1.getContext(),
                                                        DividerItemDecoration.VERTICAL);
        threadListRV1.addItemDecoration(dividerItemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A fresh list and adapter on every resume means that returning to this screen reloads the
        // topics from scratch, and onResponse appends into this new empty list.
        topicModelList = new ArrayList<>();
        adapter = new ThreadRVAdapter(getActivity(), R.layout.item_topic, topicModelList, false);
        threadListRV1.setAdapter(adapter);
        doRequestTask(actualUrl);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        // For category ID "10" the add and like items are hidden; any other category shows both.
        // This is only the starting state, and followedListListener may change it once the
        // followed list arrives.
        if(categoryModel.getCategoryID().equalsIgnoreCase("10")) {
            menu.findItem(R.id.action_add).setVisible(false);
            menu.findItem(R.id.action_like).setVisible(false);
        }
        else {
            menu.findItem(R.id.action_add).setVisible(true);
            menu.findItem(R.id.action_like).setVisible(true);
        }
        // Unlike starts hidden and becomes visible only when the followed list contains this
        // category.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);

        menu.findItem(R.id.action_like).setEnabled(true);
        menu.findItem(R.id.action_unlike).setEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Like and unlike both call followCategory, so one POST serves both actions. The reply
        // message tells the listener which one happened.
        switch (item.getItemId()) {
            case R.id.action_search:
                Toast.makeText(getActivity(), "Search (Category)", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_add:
                // Opens the new-topic screen with the same category under the CAT key.
                NewTopicChildFragment1 fragment = new NewTopicChildFragment1();
                Bundle bundle = new Bundle();
                bundle.putSerializable("CAT",categoryModel);
                fragment.setArguments(bundle);
                if(getActivity() != null) {
                    ((MainActivity) getActivity()).navigateTo(fragment, false);
                }
                return true;
            case R.id.action_like:
                followCategory();
                return true;
            case R.id.action_unlike:
                followCategory();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    /**
     * Shows the progress bar and queues a GET on the shared Volley queue. The reply reaches
     * onResponse or onErrorResponse on the main thread.
     */
    private void doRequestTask(String url) {
        ((MainActivity) getActivity()).showProgressBar(getView(), true);
        Log.i("VOLLEY", "url: " + url);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, this, this);

        // Add the request to the RequestQueue.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        // Only hides the progress bar. The list stays empty and the followed-list fetch is never
        // made, so the menu keeps the state set in onCreateOptionsMenu.
        Log.i("VOLLEY", "error: " + error.getMessage());
        if(getActivity()!= null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        }
    }
    @Override
    public void onResponse(String response) {
        try {
            if(getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }

            Log.i("VOLLEY", "response: " + response);

            // The reply is an object with result, message, url and a data array of topics.
            JSONObject object = new JSONObject(response);
            String result = object.optString("result");
            String message = object.optString("message");
            Log.i("VOLLEY", "result: " + result);
            if (result.equalsIgnoreCase("success")) {
                String url = object.optString("url");
                JSONArray array = object.optJSONArray("data");
                // If a success reply has no data array, optJSONArray gives null and length()
                // throws. The catch below absorbs this, and the followed-list fetch is skipped.
                int length = array.length();
                Log.i("CHECK", "ThreadListFragment:length: " + length);
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    TopicModel model = new TopicModel();
                    // optInt gives 0 for a missing or non-numeric id, so the stored ID becomes
                    // "0". The same applies to userID.
                    model.setId(String.valueOf(jsonObject.optInt("id")));
                    model.setTitle(jsonObject.optString("topicTitle"));
                    model.setFirstName(jsonObject.optString("firstname"));
                    model.setLastName(jsonObject.optString("lastname"));
                    model.setCategory(jsonObject.optString("name"));
                    model.setLikes(jsonObject.optInt("likes"));
                    // Image URL is the reply's url prefix joined to topicImg, e.g. "img/" +
                    // "a.png" gives "img/a.png".
                    model.setImageUrl(url + jsonObject.optString("topicImg"));
                    model.setUserID(String.valueOf(jsonObject.optInt("userID")));
                    topicModelList.add(model);
                    // Position i matches the list index only because onResume started this list
                    // empty before the request.
                    adapter.notifyItemInserted(i);
                }
                // The followed list is fetched after the topics have loaded. A "failed" reply with
                // any message other than "no data" triggers nothing more.
                getFollowedCategoryTask(followedActualURL);
            }
            else if(result.equalsIgnoreCase("failed")) {
                if(message.equalsIgnoreCase("no data")) {
                    getFollowedCategoryTask(followedActualURL);
                }
            }
        }
        catch (JSONException | NullPointerException e){
            // The progress bar was already hidden at the top of the try, so a parse failure leaves
            // no spinner running.
            e.printStackTrace();
        }
    }

    /**
     * Posts cat_id and user_id as a JSON body, with the stored USERID parsed to an int. The
     * progress dialog shown after queueing is dismissed by listener or errorListener.
     */
    private void followCategory() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int userId = Integer.parseInt(sharedPreferences.getString("USERID", null));
        JSONObject params = new JSONObject();
        try {
            Log.i("VOLLEY", "categoryID: " + categoryModel.getCategoryID());
            Log.i("VOLLEY", "userID: " + userId);
            params.put("cat_id", categoryModel.getCategoryID());
            params.put("user_id", userId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                                Request.Method.POST,
                                                "https://www.portal.example/public/api" + "/follow/category",
                                                params,
                                                listener,
                                                errorListener);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
        ((MainActivity) getActivity()).showProgressDialog(getActivity(),"Processing ");
    }
    /**
     * The server message is always shown. On success the local followed-category table is updated,
     * then the followed list is fetched again to switch like/unlike. A reply that arrives after the
     * screen has left its activity is dropped.
     */
    Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            if(getActivity() == null) return;
            ((MainActivity) getActivity()).dismissProgressDialog();
            Log.i("VOLLEY", "response: " + response);
            Log.i("TASK", "result: " + response.optString("result"));
            Log.i("TASK", "message: " + response.optString("message"));
            Toast.makeText(getActivity(),response.optString("message"), Toast.LENGTH_SHORT).show();
            if (response.optString("result").equalsIgnoreCase("success")) {
                // The database helper is built with null, null and 0 as shown.
                SumiDBHelper helper = new SumiDBHelper(getActivity(), null, null, 0);
                // Only the message "Category unfollowed" (case ignored) removes the category. Any
                // other success message adds it.
                if(response.optString("message").equalsIgnoreCase("Category unfollowed")) {
                    helper.deleteSimilarCategory(categoryModel);
                }
                else {
                    helper.addToFollowedCategory(categoryModel);
                }
                // Refetches the followed list so the like and unlike items reflect the new state.
                getFollowedCategoryTask(followedActualURL);
            }

        }
    };
    /**
     * Dismisses the dialog opened by followCategory and shows the error text; nothing is written
     * locally.
     */
    Response.ErrorListener errorListener = error -> {
        if(getActivity() == null) return;
        ((MainActivity) getActivity()).dismissProgressDialog();
        Log.i("VOLLEY", "error: " + error.getMessage());
        Toast.makeText(getActivity(),error.getMessage(), Toast.LENGTH_SHORT).show();
    };

    /**
     * Walks the followed categories. Each non-matching row shows like and hides unlike. A row
     * matching this category shows unlike and stops the loop. For followed IDs [2, 5] and current
     * ID 5, row 2 shows like, row 5 shows unlike and breaks, so unlike wins. Category "10" keeps
     * both items hidden in every branch.
     */
    Response.Listener<String> followedListListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            try {
                JSONObject object = new JSONObject(response);
                String result = object.optString("result");
                Log.i("VOLLEY", "result: " + result);
                if (result.equalsIgnoreCase("success")) {
                    String url = object.optString("url");
                    JSONArray array = object.optJSONArray("data");
                    int length = array.length();
                    Log.i("CHECK", "FollowedCategoriesFragment:length: " + length);
                    // An empty followed list means this category is not followed, so like is
                    // shown, except for "10".
                    if (length >= 1) {
                        for (int i = 0; i < length; i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            CategoryModel model = new CategoryModel();
                            model.setCategoryID(String.valueOf(jsonObject.optInt("cat_id")));
                            model.setName(jsonObject.optString("name"));
                            model.setDescription(jsonObject.optString("description"));
                            model.setImageURL(url + jsonObject.optString("image"));
                            model.setStatus(jsonObject.optString("status"));
                            if(model.getCategoryID().equalsIgnoreCase(categoryModel.getCategoryID())) {
                                if(categoryModel.getCategoryID().equalsIgnoreCase("10")) {
                                    mMenu.findItem(R.id.action_like).setVisible(false);
                                    mMenu.findItem(R.id.action_unlike).setVisible(false);
                                }
                                else {
                                    mMenu.findItem(R.id.action_like).setVisible(false);
                                    mMenu.findItem(R.id.action_unlike).setVisible(true);
                                }
                                break;
                            }
                            else {
                                if(categoryModel.getCategoryID().equalsIgnoreCase("10")) {
                                    mMenu.findItem(R.id.action_like).setVisible(false);
                                    mMenu.findItem(R.id.action_unlike).setVisible(false);

                                }
                                else {
                                    mMenu.findItem(R.id.action_like).setVisible(true);
                                    mMenu.findItem(R.id.action_unlike).setVisible(false);
                                }
                            }

                        }
                        // add is hidden again for "10". Items are re-enabled only when the list
                        // had at least one row.
                        if(categoryModel.getCategoryID().equalsIgnoreCase("10")) {
                            mMenu.findItem(R.id.action_add).setVisible(false);
                        }
                        mMenu.findItem(R.id.action_like).setEnabled(true);
                        mMenu.findItem(R.id.action_unlike).setEnabled(true);
                    }
                    else {
                        if(categoryModel.getCategoryID().equalsIgnoreCase("10")) {
                            mMenu.findItem(R.id.action_like).setVisible(false);
                            mMenu.findItem(R.id.action_unlike).setVisible(false);

                        }
                        else {
                            mMenu.findItem(R.id.action_like).setVisible(true);
                            mMenu.findItem(R.id.action_unlike).setVisible(false);
                        }
                    }
                }
                // The progress bar is hidden only when parsing finished without an exception. A
                // non-success result leaves the menu as it was.
                if(getActivity()!= null) {
                    ((MainActivity) getActivity()).showProgressBar(getView(), false);
                }
            }
            catch (JSONException | NullPointerException e){
                e.printStackTrace();
            }
        }
    };

    /**
     * The error path reuses this fragment's onErrorResponse, which hides the progress bar.
     */
    private void getFollowedCategoryTask(String followURL) {
        ((MainActivity) getActivity()).showProgressBar(getView(), true);
        Log.i("VOLLEY", "FollowedCategoriesFragment:url: " + followURL);
        // Request a string response from the provided URL.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, followURL, followedListListener, this);

        // Add the request to the RequestQueue.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);

    }
    /**
     * Asks the fragment registered at pager position 2 to run notifyAdapter(0). A wrong type or a
     * null along the way is caught and logged, so leaving the screen does not throw.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("LIFE", "ThreadListFragment: onDestroy");
        try {
            ((FollowingFragment) ((MainActivity) getActivity()).mainPagerAdapter.getRegisteredFragment(2)).notifyAdapter(0);
        }
        catch (ClassCastException | NullPointerException e) {
            Log.e("ERROR", e.getMessage());
        }
    }
}
