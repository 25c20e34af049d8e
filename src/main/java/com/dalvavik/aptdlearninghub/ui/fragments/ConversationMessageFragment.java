/*
 * Shows the messages of one conversation and sends new ones. onCreate reads the user id from
 * preferences and the conversation id, name and picture from the arguments. onViewCreated then
 * sets up the host's picture panel and shared text box, binds the list adapter and makes the first
 * fetch. Each fetch empties the list and rebuilds it from a GET reply, and each successful send
 * triggers another full fetch. A handler loop started in onResume fetches again every ten seconds
 * unless the list is being touched, and onPause stops it.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.ConversationMessageModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.ConversationMessageRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConversationMessageFragment extends BaseFragment {
    /**
     * Filled in onCreate. userID comes from preferences, and the other three come from the
     * arguments; those three stay null when no arguments are given.
     */
    String userID;
    String conversationID;
    String name;
    String imageURL;

    private RecyclerView cmRV1;
    private LinearLayout converseLL;
    /**
     * The input box and send button belong to the activity's layout, not to this fragment's view.
     */
    private EditText testET1;
    private ImageButton testIB1;
    private TextWatcher textWatcher;
    /**
     * Holds the latest reload request, so a new reload can cancel one still in flight.
     */
    private StringRequest fetchRequest;

    /**
     * The adapter is given this same list, so changes here show up after the matching notify call.
     */
    private List<ConversationMessageModel> cmList;
    private ConversationMessageRVAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userID = pref.getString("USERID", null);
        if (getArguments() != null) {
            conversationID = getArguments().getString("CONVERSATION");
            imageURL = getArguments().getString("IMAGE");
            name = getArguments().getString("NAME");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_conversation_message, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        // Reload is the only visible action; choosing it runs fetchMessages.
        menu.findItem(R.id.action_reload).setVisible(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (R.id.action_reload == item.getItemId()) {
            fetchMessages();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle b) {
        super.onViewCreated(v, b);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showPicturePanel(true);
            ((MainActivity) getActivity()).changePicturePanelInfo(imageURL, name);
            ((MainActivity) getActivity()).showTextBox(true);
        }
        cmRV1 = v.findViewById(R.id.cmRV1);
        converseLL = v.findViewById(R.id.converseLL);
        // Looked up through the activity rather than through v, because the box and button live in
        // the activity's layout.
        testET1 = getActivity().findViewById(R.id.testET1);
        testIB1 = getActivity().findViewById(R.id.testIB1);
        // Send stays disabled while the box is empty. The watcher below keeps this in step on
        // every edit; onDestroyView takes it off the box again.
        if (TextUtils.isEmpty(testET1.getText())) {
            testIB1.setEnabled(false);
        }
        testET1.addTextChangedListener(textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(testET1.getText())) {
                    testIB1.setEnabled(false);
                } else {
                    testIB1.setEnabled(true);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // A new list is made on every view creation, and fetches and parsing then change it in
        // place.
        cmList = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        cmRV1.setLayoutManager(layoutManager);
        cmRV1.setItemAnimator(new DefaultItemAnimator());
        adapter = new ConversationMessageRVAdapter(getActivity(), R.layout.row_conversation_message, cmList, userID);
        cmRV1.setAdapter(adapter);

        // The first load. Later loads come from the reload action, a successful send and the
        // timer.
        fetchMessages();

        testIB1.setOnClickListener((View view) -> {
            if (!TextUtils.isEmpty(testET1.getText())) {
                sendMessage();
            }
        });

        // Pause auto-refresh while the user is touching the list
        cmRV1.setOnTouchListener((View view, MotionEvent event) -> {
            // isTouched is cleared when the gesture ends, by ACTION_UP or ACTION_CANCEL. Returning
            // false leaves the event to the RecyclerView, so scrolling still works.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isTouched = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouched = false;
                    break;
            }
            return false;
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showPicturePanel(false);
        }
        testET1.removeTextChangedListener(textWatcher);
    }

    /**
     * Full reload. The list is emptied before the request, so it stays empty while waiting and
     * after a failed request. A reload still waiting for its reply is cancelled first.
     */
    private void fetchMessages() {
        cmList.clear();
        adapter.notifyDataSetChanged();
        String url = "https://www.study-portal.example/public/api/message/" + conversationID + "/" + userID;
        Log.i("API", "ConversationMessageFragment actualUrl: " + url);
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), true);
        }
        if (fetchRequest != null) fetchRequest.cancel();
        // The reply goes to messageListener and a failure goes to errorListener.
        fetchRequest = new StringRequest(Request.Method.GET, url, messageListener, errorListener);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(fetchRequest);
    }

    private void sendMessage() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), true);
        }
        // The keyboard is hidden from whichever view has focus. With no focused view it stays as
        // it is.
        View v = getActivity().getCurrentFocus();
        if (v != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        }
        // A JSONException here is only logged, and the request still goes out with whatever fields
        // were put.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("user_id", userID);
            jsonObject.put("conversation_id", conversationID);
            jsonObject.put("message", testET1.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On success, sendListener fetches the whole list again. A failure goes to the same
        // errorListener used by fetches and leaves the text in the box.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(JsonObjectRequest.Method.POST, "https://www.study-portal.example/api/message/new", jsonObject, sendListener, errorListener);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    Response.Listener<String> messageListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
            Log.i("CHECK", "conversationListener:response: " + response);
            try {
                JSONObject json = new JSONObject(response);
                // optString gives an empty string when result is missing, so such a reply is not
                // treated as success and leaves the list empty.
                String result = json.optString("result");
                if (result.equalsIgnoreCase("success")) {
                    String base = json.optString("url");
                    JSONArray jsonArray = json.optJSONArray("data");
                    int length = jsonArray.length();
                    for (int x = 0; x < length; x++) {
                        JSONObject jObject = jsonArray.getJSONObject(x);
                        ConversationMessageModel cmModel = new ConversationMessageModel();
                        // optInt turns a missing or non-numeric id into 0, so the stored text
                        // becomes "0".
                        cmModel.setId(String.valueOf(jObject.optInt("id")));
                        cmModel.setConversationID(String.valueOf(jObject.optInt("conversation_id")));
                        cmModel.setUser_id(String.valueOf(jObject.optInt("user_id")));
                        cmModel.setFirstName(jObject.optString("firstname"));
                        cmModel.setLastName(jObject.optString("lastname"));
                        // Image paths are joined to the reply's url field as plain text. For
                        // example, url "img/" and image "a.png" give "img/a.png".
                        cmModel.setImageURL(base + jObject.optString("image"));
                        cmModel.setMessage(jObject.optString("message"));
                        cmList.add(cmModel);
                        // x matches the new item's index because fetchMessages emptied the list
                        // and cancelled any earlier fetch.
                        adapter.notifyItemInserted(x);
                        // Scrolls after each insert, so the list ends on the newest message.
                        cmRV1.smoothScrollToPosition(cmList.size() - 1);
                    }
                    Log.i("CHECK", "conversationModelList.size: " + cmList.size());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached after a success, a non-success result or bad JSON, so the bar is hidden in
            // each of those cases.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }
        }
    };

    Response.Listener<JSONObject> sendListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject response) {
            // Any JSON reply counts as sent; its content is only logged.
            Log.i("VOLLEY", "response: " + response.toString());
            fetchMessages();
            // Clearing the box fires the text watcher, which disables the send button again.
            testET1.setText("");
        }
    };

    /**
     * Shared by fetch and send, it only hides the progress bar, so a failed fetch leaves the list
     * empty.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            Log.i("VOLLEY", "error: " + error.getMessage());
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }
        }
    };
    Handler handler = new Handler();
    /**
     * Timer period in milliseconds, giving ten seconds between reloads.
     */
    int delay = 10000;
    /**
     * Set by the touch listener. The timer skips its reload while this is true.
     */
    private boolean isTouched = false;
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Log.i("CHECK", "isTouched : " + isTouched);
            if (!isTouched) {
                fetchMessages();
            }
            // Posts itself again whether or not it reloaded, so a touch skips only the ticks that
            // fall during the gesture.
            handler.postDelayed(this, delay);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Removing first leaves at most one pending run, so repeated resumes do not start parallel
        // loops.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, delay);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The loop started in onResume stops here, and onResume starts it again.
        handler.removeCallbacks(runnable);
    }
}
