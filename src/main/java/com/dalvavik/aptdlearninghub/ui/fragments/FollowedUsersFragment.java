/*
 * Lists the trainers and users the signed-in user follows, loaded as JSON from a web API through
 * Volley. onCreate builds the request URL once from the USERID in default shared preferences, and
 * onViewCreated gets the RecyclerView from MainActivity and adds a layout and dividers. Every
 * onResume puts in a new empty list and adapter and sends the GET. Volley then calls onResponse,
 * which turns each entry of the data array into a UserModel and inserts it one row at a time, or
 * onErrorResponse, which hides the progress bar. The list, adapter and last request are shared by
 * the lifecycle methods and these callbacks.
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
import com.dalvavik.aptdlearninghub.model.UserModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.UserListRecyclerViewAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowedUsersFragment extends BaseFragment implements Response.Listener<String>, Response.ErrorListener {

    private String actualUrl;

    private RecyclerView followedUserRV;

    /**
     * Replaced with an empty list on each onResume; onResponse appends to it and the adapter shows
     * this same list.
     */
    private List<UserModel> userModelList;

    private UserListRecyclerViewAdapter adapter;

    /**
     * Kept so that a request still waiting can be cancelled before a new one is queued.
     */
    private StringRequest request;

    public FollowedUsersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The %s takes the stored user id, so the reply is that user's followed trainers.
        String partialUrl = "https://www.training-site.example/public/api/follow/trainer/%s";
        String userID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("USERID", null);
        actualUrl = String.format(partialUrl, userID);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_followed_users, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null) {
            // The cast requires the host to be a MainActivity, which supplies the RecyclerView for
            // this view.
            followedUserRV = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(view);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
            followedUserRV.setLayoutManager(linearLayoutManager);
        }
        // Runs outside the null check, so followedUserRV must already have been set above.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(followedUserRV.getContext(),
                DividerItemDecoration.VERTICAL);
        followedUserRV.addItemDecoration(dividerItemDecoration);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Starting with a new empty list means each return to the screen reloads from scratch,
        // rather than adding the reply to rows already shown.
        userModelList = new ArrayList<>();

        adapter = new UserListRecyclerViewAdapter(getActivity(), R.layout.item_followed_user_3, userModelList);
        followedUserRV.setAdapter(adapter);

        doRequestTask(actualUrl);

    }

    /**
     * Shows the progress bar and queues a GET, cancelling one still waiting, whose list is gone.
     * The reply arrives through onResponse or onErrorResponse.
     */
    private void doRequestTask(String url) {
        Log.i("VOLLEY", "url: " + url);
        ((MainActivity) getActivity()).showProgressBar(getView(), true);
        if (request != null) request.cancel();
        request = new StringRequest(Request.Method.GET, url, this, this);
        // Queued on the app-wide queue from AppSingleton; this fragment receives both the success
        // and the error callback.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i("VOLLEY", "error: " + error.getMessage());
        // getActivity is null once the fragment is detached, which can happen before the reply
        // arrives.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        }

    }

    @Override
    public void onResponse(String response) {
        try {
            // A body that is not a JSON object throws JSONException and ends up in the catch
            // below.
            JSONObject rootObj = new JSONObject(response);
            String result = rootObj.optString("result");
            Log.i("VOLLEY", "result: " + result);

            // A missing result reads as an empty string through optString, so it counts as
            // non-success and nothing is added.
            if (result.equalsIgnoreCase("success")) {
                String baseUrl = rootObj.optString("url");
                // A missing data key gives null here, and length() then throws
                // NullPointerException, which is caught below.
                JSONArray dataArray = rootObj.optJSONArray("data");

                for (int i = 0, size = dataArray.length(); i < size; i++) {
                    JSONObject objectInArray = dataArray.getJSONObject(i);
                    UserModel userModel = new UserModel();
                    userModel.setId(String.valueOf(objectInArray.optInt("id")));
                    // The key here is lowercase userid; a missing key gives optInt's 0 and so the
                    // id "0".
                    userModel.setUserID(String.valueOf(objectInArray.optInt("userid")));
                    userModel.setFirstName(objectInArray.optString("firstname"));
                    userModel.setLastName(objectInArray.optString("lastname"));
                    // The image path is joined to the reply's base url, e.g. "img/" plus "u.png"
                    // gives "img/u.png".
                    userModel.setImageURL(baseUrl + objectInArray.optString("image"));
                    // Only a value of 1 marks a trainer; 0, a missing key or any other number
                    // gives false.
                    boolean isTrainer = objectInArray.optInt("isTrainer") == 1;
                    userModel.setTrainer(isTrainer);
                    userModelList.add(userModel);

                    // The list was empty when the loop began, so position i is exactly where this
                    // row was added.
                    adapter.notifyItemInserted(i);
                }
            }

            // Reached on non-success results too. An exception thrown above skips it, and the
            // reply is then handled as a failed request.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }


        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
            // Parse failures go through the error path, so the progress bar is hidden there too.
            onErrorResponse(new ParseError(e));
        }

    }

}
