/*
 * Shows the stored user's conversations and reloads them on every resume. onCreate fixes the GET
 * URL by appending the user ID read from preferences. onResume starts PrivateTask unless
 * isTaskRunning is set. Its onPreExecute cancels any earlier getRequest, builds a fresh list and
 * adapter and shows the progress bar, while doInBackground only queues the request through the
 * shared Volley queue. conversationListener parses the reply into ConversationModel rows and
 * inserts them one at a time; either listener turns the progress bar off, and the search menu item
 * opens PrivateFragment.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.AsyncTask;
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

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.ConversationModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.ConversationRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateFragment2 extends BaseFragment
{
    private RecyclerView pm2RV1;

    /**
     * Set in onPreExecute and cleared in onPostExecute, so it spans only the queuing of the
     * request; the reply still arrives later through conversationListener.
     */
    private boolean isTaskRunning = false;

    private String userID;
    /**
     * Built once in onCreate by appending the user ID to the conversation path; for example, user
     * ID 7 gives a URL ending in /conversation/7.
     */
    private String actualUrl;
    private List<ConversationModel> conversationModelList;
    private ConversationRVAdapter adapter;
    /**
     * Holds the latest conversation request; each fetchAllConversations call replaces it.
     */
    private StringRequest getRequest;




    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // the user ID
        userID = PreferenceManager
                .getDefaultSharedPreferences(getActivity())
                .getString("USERID", null);

        // actual URL to use
        actualUrl = "https://www.api-host.example/public/api/message/conversation/"
                + userID;
        Log.i("API", "PrivateFragment2 actualUrl: " + actualUrl);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_private_message_2,
                container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_add).setVisible(false);
        // Search is the only one of these six items shown here; its click is handled in
        // onOptionsItemSelected.
        menu.findItem(R.id.action_search).setVisible(true);

        // make the other menus invisible
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_search)
        {
            ((MainActivity)getActivity()).navigateTo(
                    new PrivateFragment(), false);
            // Returning true marks the click as handled, so it is not passed on to other handlers.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (getActivity() != null)
        {
            ((MainActivity)getActivity()).changeTitle("Message");

            // The list and its layout manager are set up here, but the adapter is set later, on
            // each resume, by PrivateTask.
            pm2RV1 = ((MainActivity) getActivity())
                    .setupRecyclerViewWithAnimation(view);

            // instantiate a linear layout manager
            LinearLayoutManager layoutManager = new LinearLayoutManager(
                    getActivity().getApplicationContext());

            // set the layout manager of RecyclerView
            pm2RV1.setLayoutManager(layoutManager);
        }

        // setup the divider
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                pm2RV1.getContext(), DividerItemDecoration.VERTICAL);
        pm2RV1.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Runs on first display and on every return to this screen, so the conversation list is
     * fetched again each time.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        // execute the PrivateTask class
        if (!isTaskRunning)
        {
            // doInBackground never reads the single argument; AsyncTask.execute runs the task on
            // its default serial executor.
            new PrivateTask().execute("");
        }
    }

    /**
     * A raw AsyncTask, so doInBackground takes and returns plain Objects; Volley performs the
     * actual network call on its own threads.
     */
    class PrivateTask extends AsyncTask
    {

        /**
         * Runs on the main thread before doInBackground, which is why the adapter swap and the
         * progress bar are handled here. A new list and adapter on each run drop the rows of the
         * earlier load instead of appending to them.
         */
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            isTaskRunning = true;
            // cancel a request still waiting, as its reply would fill the new list
            if (getRequest != null)
            {
                getRequest.cancel();
            }
            // instantiate [] conversationModelList
            conversationModelList = new ArrayList<>();
            // initiate the adapter
            adapter = new ConversationRVAdapter(
                    getActivity(),
                    R.layout.row_conversation,
                    conversationModelList,
                    userID);
            // set the adapter to RecyclerView
            pm2RV1.setAdapter(adapter);
            // turn on the progress bar
            if (getActivity() != null)
            {
                ((MainActivity)getActivity()).showProgressBar(getView(), true);
            }

            Log.i("TASK", "PrivateFragment2 onPreExecute");
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            // Only queues the request and returns at once; conversationListener handles the reply
            // on the main thread.
            fetchAllConversations();

            Log.i("TASK", "PrivateFragment2 doInBackground");
            return null;

        }

        @Override
        protected void onPostExecute(Object o)
        {
            super.onPostExecute(o);
            Log.i("TASK", "PrivateFragment2 onPostExecute");
            isTaskRunning = false;
        }
    }

    private void fetchAllConversations()
    {
        getRequest = new StringRequest(
                Request.Method.GET, // request method
                actualUrl, // URL
                conversationListener,
                errorListener); // error listener

        // access the RequestQueue through singleton class
        AppSingleton.getInstance(getActivity()).addToRequestQueue(getRequest);
    }

    /**
     * Parses the raw reply string itself, and a malformed string throws JSONException, which is
     * printed. A missing "result" becomes "" and adds no rows. The progress bar is turned off
     * after the try block, so that happens for success, other results and parse errors alike.
     */
    Response.Listener<String> conversationListener = new Response.Listener<String>()
    {
        @Override
        public void onResponse(String response)
        {
            Log.i("VOLLEY", "conversationListener:response: " + response);
            try
            {
                JSONObject object = new JSONObject(response);
                String result = object.optString("result");
                if (result != null && result.equalsIgnoreCase("success"))
                {
                    String imageUrl = object.optString("url");
                    JSONArray dataArray = object.optJSONArray("data");

                    int length = dataArray.length();
                    // The list was empty when this reply began, so i is also each new row's
                    // position; three rows, for example, are inserted at 0, 1 and 2.
                    for (int i = 0; i < length; i++)
                    {
                        JSONObject objData = dataArray.getJSONObject(i);
                        ConversationModel convModel = new ConversationModel();

                        // Numeric fields go through optInt, so a missing conversation or user id
                        // becomes "0" and both counters default to 0; updated_at is kept as the
                        // server's text.
                        convModel.setConversationID(String.valueOf(objData.optInt("conversation_id")));
                        convModel.setUserOne(String.valueOf(objData.optInt("user_one")));
                        convModel.setUserTwo(String.valueOf(objData.optInt("user_two")));
                        convModel.setCounterUserOne(objData.optInt("counter_user_one"));
                        convModel.setCounterUserTwo(objData.optInt("counter_user_two"));
                        convModel.setUpdateDateTime(objData.optString("updated_at"));

                        convModel.setUserID(String.valueOf(objData.optInt("userid")));
                        convModel.setFirstName(objData.optString("firstname"));
                        convModel.setLastName(objData.optString("lastname"));
                        // The reply's base url is prefixed to each image name, as in the search
                        // screen.
                        convModel.setImageURL(imageUrl + objData.optString("image"));

                        // add to the list
                        conversationModelList.add(convModel);
                        // notify the inserted item
                        adapter.notifyItemInserted(i);
                    }

                    Log.i("CHECK", "conversationModelList.size: " + conversationModelList.size());
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            // turn off the progress bar
            if (getActivity() != null)
            {
                ((MainActivity)getActivity()).showProgressBar(getView(), false);
            }
        }
    };

    /**
     * Serves only the conversation request. It logs the error and hides the progress bar, leaving
     * the list empty as PrivateTask built it.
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


}
