/*
 * Lets the user find another user by first name and open a private conversation with them. A click
 * on the search button or the keyboard's search action runs prepSearchUser. That method hides the
 * keyboard, cancels any search still in flight, and then either empties the results or calls
 * searchUser to POST the name through the shared Volley queue. searchListener fills userModelList,
 * which is the same list object the adapter displays, and reports the match count in a toast.
 * fetchConversationID posts the stored user ID with a chosen user's ID and, on success, shows
 * ConversationMessageFragment with the conversation ID, image URL and full name as arguments.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.UserModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.UserSearchRecyclerViewAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the search widgets, the results list shared with the adapter, and the latest search
 * request so a new search can cancel it.
 */
public class PrivateFragment extends BaseFragment
{
    private EditText pmET1;
    private Button pmBt1;
    private RecyclerView pmRV1;

    /**
     * The user ID stored in default shared preferences under "USERID", or null when that key is
     * absent; fetchConversationID sends it as user_one.
     */
    private String userID;

    private UserSearchRecyclerViewAdapter adapter;
    /**
     * Created once per view in onViewCreated and handed to the adapter. Every later change is
     * therefore made in place on this list and followed by a notify call, never by assigning a new
     * list.
     */
    private List<UserModel> userModelList;
    /**
     * Holds the most recent search; each searchUser call replaces it, and prepSearchUser cancels
     * it before starting another.
     */
    private JsonObjectRequest searchRequest;



    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // get the user ID
        userID = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getString("USERID", null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // Lets onCreateOptionsMenu run so this screen can hide the activity's action items.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_private_message,
                container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        pmET1 = view.findViewById(R.id.pmET1);
        pmBt1 = view.findViewById(R.id.pmBt1);

        if (getActivity() != null)
        {
            // MainActivity supplies the RecyclerView already set up with its item animation; the
            // casts here and below assume the host is a MainActivity.
            pmRV1 = ((MainActivity) getActivity())
                    .setupRecyclerViewWithAnimation(view);
        }

        // instantiate [] userModelList
        userModelList = new ArrayList<>();

        // instantiate a linear layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity().getApplicationContext());

        // set the layout manager of RecyclerView
        pmRV1.setLayoutManager(layoutManager);

        // setup the divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                pmRV1.getContext(), DividerItemDecoration.VERTICAL);
        pmRV1.addItemDecoration(dividerItemDecoration);

        // create an instance of UserSearchRecyclerViewAdapter
        adapter = new UserSearchRecyclerViewAdapter(
                getActivity(), this, R.layout.item_user_pm, userModelList);

        // set the adapter to RecyclerView
        pmRV1.setAdapter(adapter);

        // attach click events to search button
        pmBt1.setOnClickListener(v -> prepSearchUser());

        // set the listener to the editText when search pressed
        pmET1.setOnEditorActionListener((textView, actionID, keyEvent) ->
        {
            // Only the search action starts a search. Returning false leaves the event unconsumed,
            // so the editor still applies its own handling.
            if (actionID == EditorInfo.IME_ACTION_SEARCH)
            {
                prepSearchUser();
            }
            return false;
        });


        ((MainActivity)getActivity()).showProgressBar(view, false);
    }

    /**
     * Shared by the button and the keyboard action. The cancel comes before the empty check, so
     * clearing the field also stops a pending search from refilling the list afterwards.
     */
    private void prepSearchUser()
    {
        // hide the keyboard
        if (getActivity() != null)
        {
            View vFocus = getActivity().getCurrentFocus();
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // No view may hold focus and getSystemService can return null, so the keyboard is
            // hidden only when both are present.
            if (imm != null && vFocus != null)
            {
                imm.hideSoftInputFromWindow(vFocus.getWindowToken(), 0);
            }
        }

        // drop the reply of an earlier search still waiting
        if (searchRequest != null)
        {
            searchRequest.cancel();
        }

        // check for empty edit text
        if (TextUtils.isEmpty(pmET1.getText()))
        {
            // clear the userModelList
            userModelList.clear();

            // notify the adapter
            adapter.notifyDataSetChanged();

            ((MainActivity)getActivity()).showProgressBar(getView(), false);
        }
        else // initiate volley call
        {
            // TextUtils.isEmpty treats whitespace as content, so a field holding only spaces is
            // sent as the search term unchanged.
            searchUser(pmET1.getText().toString());
        }
    }

    /**
     * Empties the old results before the request goes out, so the list stays blank while the
     * progress bar shows and the reply appends to an empty list.
     */
    private void searchUser(String firstName)
    {
        if (getActivity() != null)
        {
            ((MainActivity)getActivity()).showProgressBar(getView(), true);
        }

        // clear the userModelList
        userModelList.clear();
        // notify the adapter
        adapter.notifyDataSetChanged();


        // single parameter to search
        JSONObject jsonSearch = new JSONObject();
        try
        {
            // If the put fails, the stack trace is only printed and the request still goes out
            // with an empty JSON body.
            jsonSearch.put("firstname", firstName);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        String searchURL = "https://www.api-host.example/public/api/message/search";

        // prepare the json object request
        searchRequest = new JsonObjectRequest(
                Request.Method.POST, // request method
                searchURL, // URL
                jsonSearch, // actual data to send
                searchListener, // success listener
                errorListener); // error listener

        // Access the RequestQueue through AppSingleton class.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(searchRequest);
    }

    /**
     * Handles the reply on the main thread. A result of "success" in any letter case fills the
     * list. A missing result becomes "" through optString and falls through to the "No data"
     * check. A success reply without a data array throws NullPointerException at length(), which
     * the catch prints after the progress bar is already off.
     */
    Response.Listener<JSONObject> searchListener = new Response.Listener<JSONObject>()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            Log.i("CHECK", "searchListener:response.toString(): " + response.toString());

            try
            {
                if (getActivity() != null)
                {
                    ((MainActivity)getActivity()).showProgressBar(getView(), false);
                }

                String result = response.optString("result");
                Log.i("VOLLEY", "result: " + result);

                if (result != null && result.equalsIgnoreCase("success"))
                {
                    // The base url from the reply is later joined to each row's image name; for
                    // example, url "U/" and image "p.jpg" give "U/p.jpg".
                    String imageURL = response.optString("url");
                    JSONArray dataArray = response.optJSONArray("data");

                    int length = dataArray.length();
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject objData = dataArray.getJSONObject(i);
                        UserModel userModel = new UserModel();

                        // optInt yields 0 for a missing or non-numeric value, so such a row gets
                        // id "0", while 42 becomes "42".
                        userModel.setId(String.valueOf(objData.optInt("id")));
                        userModel.setUserID(String.valueOf(objData.optInt("userid")));
                        userModel.setFirstName(objData.optString("firstname"));
                        userModel.setLastName(objData.optString("lastname"));
                        userModel.setImageURL(imageURL + objData.optString("image"));
                        // Only an isTrainer of exactly 1 marks a trainer; 0, 2 or a missing key
                        // all give false.
                        userModel.setTrainer(objData.optInt("isTrainer") == 1);

                        // add to the list
                        userModelList.add(userModel);
                    }
                    // notify the dataSetChanged
                    adapter.notifyDataSetChanged();

                    // The size counts only this reply's rows because searchUser emptied the list
                    // first; three rows, for instance, produce "3 matches".
                    if (userModelList.size() == 0)
                    {
                        Toast.makeText(getActivity(), "No matching user(s) found",
                                Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), userModelList.size() + " matches",
                                Toast.LENGTH_SHORT).show();
                    }
                }
                else if (response.optString("message").equalsIgnoreCase("No data"))
                {
                    // Shown only when result is not success and message equals "No data" ignoring
                    // case; any other failure shows nothing.
                    Toast.makeText(getActivity(), "No matching user(s) found",
                            Toast.LENGTH_SHORT).show();
                }
            }
            catch (JSONException | NullPointerException e)
            {
                e.printStackTrace();
            }
        }
    };

    /**
     * Shared by searchUser and fetchConversationID. It only logs the error and turns the progress
     * bar off, and it shows the user no message.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener()
    {
        @Override
        public void onErrorResponse(VolleyError error)
        {
            // turn off the progress bar
            Log.i("VOLLEY", "error: " + error.getMessage());
            if (getActivity() != null)
            {
                ((MainActivity)getActivity()).showProgressBar(getView(), false);
            }
        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // make all menus invisible
        menu.findItem(R.id.action_add).setVisible(false);
        // Each of these ids must be in the menu the activity inflated, since findItem returns null
        // for an unknown id and setVisible would then throw.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }

    /**
     * Posts user_one and user_two to the message endpoint and reads conversation_id from the
     * reply; a missing id becomes "0" through optInt. The other user's image URL and "first last"
     * name go into the bundle alongside it for the next screen.
     */
    public void fetchConversationID(final UserModel userModel)
    {
        try
        {
            // prepare the jsonObject
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("user_one", userID);
            jsonObject.put("user_two", userModel.getUserID());


            String fetchConversationIDString = "https://www.api-host.example/public/api/message";

            // prepare the json object request
            JsonObjectRequest request = new JsonObjectRequest(
                    Request.Method.POST, // request method
                    fetchConversationIDString, // URL
                    jsonObject, // actual data to send
                    object ->
                    {
                        String result = object.optString("result");
                        // Any result other than success, including a missing one, leaves the user
                        // on this screen with no message.
                        if (result != null && result.equalsIgnoreCase("success"))
                        {
                            String conversationID = String.valueOf(object.optInt("conversation_id"));
                            String imageURL = userModel.getImageURL();
                            String name = userModel.getFirstName() + " " + userModel.getLastName();

                            Log.i("CHECK", "conversationID: " + conversationID);
                            // now instantiate the ConversationMessageFragment
                            Bundle bundle = new Bundle();
                            bundle.putString("CONVERSATION", conversationID);
                            bundle.putString("IMAGE", imageURL);
                            bundle.putString("NAME", name);

                            ConversationMessageFragment fragment = new ConversationMessageFragment();
                            fragment.setArguments(bundle);

                            // now navigate
                            if (getActivity() != null)
                            {
                                ((MainActivity) getActivity()).navigateTo(fragment, false);
                            }
                        }
                    }, // success listener
                    errorListener); // error listener

            // Access the RequestQueue
            AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
        }
        catch (JSONException e)
        {
            // Reached only if building the JSON body fails, in which case the request is never
            // queued.
            Log.e("ERROR", e.getMessage());
        }
    }
}
