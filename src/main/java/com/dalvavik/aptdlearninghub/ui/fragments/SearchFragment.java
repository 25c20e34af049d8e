/*
 * A dialog fragment lets the user choose a search type from a spinner and enter a keyword, posts
 * both to a backend search endpoint through Volley, and lists the matches in one RecyclerView.
 * onViewCreated wires the views and listeners. search() swaps the input panel for the results
 * panel, creates fresh lists and sends the request, and its response callback installs the adapter
 * for the chosen type and appends parsed models one at a time. The back button calls clear() and
 * shows the input panel again. The lists and adapters are fields shared by search(), the callback
 * and clear().
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.model.UserModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.CategoryListRecyclerViewAdapter;
import com.dalvavik.aptdlearninghub.ui.adapters.ThreadRVAdapter;
import com.dalvavik.aptdlearninghub.ui.adapters.UserListRecyclerViewAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFragment extends DialogFragment implements DialogInterface.OnDismissListener {

    /**
     * Index 0 is a prompt, not a type: the spinner adapter greys and disables it, and the search
     * button refuses to run while it is selected. Each other entry is lowercased and sent as the
     * search type, and the response switch only handles "category", "topic" and "trainer", so
     * these labels and those cases must change together.
     */
    String[] type = {
            "Type", "Category", "Topic", "Trainer"
    };

    /**
     * searchRL1 is visible while a query is entered and searchRL2 while results are shown;
     * search() and the back button listener toggle them opposite to each other.
     */
    private RelativeLayout searchRL1, searchRL2;
    private ImageButton searchIB1;
    private TextView searchTV1;

    private RecyclerView searchRV;

    /**
     * search() replaces all three with new lists; the response callback fills only the one that
     * matches the type. clear() reads their sizes, so they must be non-null before it can run.
     */
    private List<CategoryModel> categoryList;
    private List<TopicModel> topicList;
    private List<UserModel> userList;

    /**
     * Each adapter is null until the first response of its type arrives, which is why clear()
     * checks each one before notifying it.
     */
    private CategoryListRecyclerViewAdapter categoryAdapter;
    private ThreadRVAdapter topicAdapter;
    private UserListRecyclerViewAdapter userAdapter;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_search, container, false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps the default dialog; the view inflated in onCreateView becomes its content.
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialised here so that clear(), reachable from the back button, never reads the size
        // of a null list.
        categoryList = new ArrayList<>();
        topicList = new ArrayList<>();
        userList = new ArrayList<>();

        //RECYCLERVIEW
        if (getActivity() != null) {
            // The cast requires the host activity to be MainActivity; any other host throws
            // ClassCastException.
            searchRV = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(view);
        }

        searchIB1 = view.findViewById(R.id.searchIB1);
        searchTV1 = view.findViewById(R.id.searchTV1);
        searchRL1 = view.findViewById(R.id.searchRL1);
        searchRL2 = view.findViewById(R.id.searchRL2);

        Button searchButton = view.findViewById(R.id.searchBt);
        EditText keywordField = view.findViewById(R.id.searchET1);
        Spinner typeSpinner = view.findViewById(R.id.searchSp);
        ImageButton closeButton = view.findViewById(R.id.searchIB2);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(searchRV.getContext(), DividerItemDecoration.VERTICAL);
        searchRV.addItemDecoration(dividerItemDecoration);


        //RECYCLERVIEW1
        searchRV = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(view);

        // Vertical list layout, built from the application context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity().getApplicationContext());
        searchRV.setLayoutManager(layoutManager);


        // The spinner adapter wraps the type array with item_spinner as the row layout; both
        // overrides treat position 0 as the placeholder.
        ArrayAdapter adapterSpinner = new ArrayAdapter(getActivity(), R.layout.item_spinner, type) {

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View itemView = super.getDropDownView(position, convertView, parent);
                // The cast requires the root view of R.layout.item_spinner to be a TextView.
                TextView itemText = (TextView) itemView;
                // Both branches set a colour because convertView may be a recycled row; setting
                // only the grey would leave recycled rows grey.
                if (position == 0) {
                    itemText.setTextColor(Color.GRAY);

                } else {
                    itemText.setTextColor(Color.BLACK);
                }
                return itemView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Disabling position 0 stops the user choosing it from the dropdown, but it is
                // still selected when the spinner starts, hence the separate check in the search
                // button listener.
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };

        typeSpinner.setAdapter(adapterSpinner);

        // Returns to query entry: results are cleared first so nothing stale shows if the panel is
        // reopened, and the keyword is emptied while the spinner keeps its selection.
        searchIB1.setOnClickListener(v -> {
            clear();
            searchRL2.setVisibility(View.GONE);
            searchIB1.setVisibility(View.GONE);
            searchTV1.setVisibility(View.GONE);
            searchRL1.setVisibility(View.VISIBLE);
            keywordField.setText("");
        });

        closeButton.setOnClickListener(v -> dismiss());

        searchButton.setOnClickListener(v -> {
            // The soft keyboard is hidden before validation, so it closes even when the input is
            // rejected.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);

            // Checks run in order: an empty keyword sets an error on the field, then the
            // placeholder type shows a toast. Only when both pass does search run; for example,
            // keyword "java" with "Topic" selected calls search("Topic", "java").
            if (TextUtils.isEmpty(keywordField.getText())) {
                keywordField.setError("Keyword cannot be empty");
            } else if (typeSpinner.getSelectedItemPosition() == 0) {
                Toast.makeText(getActivity(), "Select type", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity(), "We Proceed", Toast.LENGTH_SHORT).show();
                search(typeSpinner.getSelectedItem().toString(), keywordField.getText().toString());
            }
        });
    }

    private void search(String type, String keyword) {
        // The results panel is shown at once, before the request returns, so it stays empty until
        // the response arrives.
        searchRL2.setVisibility(View.VISIBLE);
        searchIB1.setVisibility(View.VISIBLE);
        searchTV1.setVisibility(View.VISIBLE);
        searchRL1.setVisibility(View.GONE);

        // New lists mean the adapter built in the callback starts empty; an adapter from an
        // earlier search keeps the list it was created with.
        categoryList = new ArrayList<>();
        topicList = new ArrayList<>();
        userList = new ArrayList<>();

        final String server_url = "https://app-backend.example/api/search";

        //SET UP VARIABLES
        final String TOPIC_ID = "id";
        // Keys read from each element of the data array; a topic's category comes from its "name"
        // field, and its author's names from "firstname" and "lastname".
        final String TOPIC_TITLE = "topicTitle";
        final String TOPIC_IMAGE = "topicImg";
        final String TOPIC_LIKE = "likes";
        final String TOPIC_USERID = "userID";
        final String TOPIC_FIRSTNAME = "firstname"; //USER
        final String TOPIC_LASTNAME = "lastname"; //USER
        final String TOPIC_CATEGORY = "name"; //CATEGORY

        final String USER_ID = "id";
        final String USER_FIRSTNAME = "firstname";
        final String USER_LASTNAME = "lastname";
        final String USER_IMAGE = "image";
        final String USER_TRAINER = "isTrainer";
        final String USER_USERID = "userid";

        final String CATEGORY_ID = "id";
        final String CATEGORY_NAME = "name";
        final String CATEGORY_DESCRIPTION = "description";
        final String CATEGORY_STATUS = "status";
        final String CATEGORY_IMAGE = "image";

        // Top-level response keys: a status string, a base URL that prefixes every image name, and
        // the array of matches.
        final String RESULT = "result";
        final String BASE_URL = "url";
        final String DATA_ARRAY = "data";

        //END OF VARIABLES

        final String searchType = type.toLowerCase();

        // For "Topic" and "java" the body becomes {"type":"topic","keyword":"java"}.
        JSONObject jsonBody = new JSONObject();

        try {
            jsonBody.put("type", searchType);
            jsonBody.put("keyword", keyword);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // POST with the JSON body. Volley delivers the response callback on the main thread, so it
        // can update the adapters directly; errors are only logged.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, server_url, jsonBody, response -> {

            Log.i("VOLLEY", "Search response: " + response);

            // Matches the lowercased spinner label, so "Trainer" becomes "trainer" and selects the
            // user list.
            switch (searchType) {
                case "category":
                    // The adapter is installed before the result check, so a failed search still
                    // replaces any earlier results with an empty list.
                    categoryAdapter = new CategoryListRecyclerViewAdapter(getActivity(), R.layout.item_followed_category, categoryList, true, this);
                    searchRV.setAdapter(categoryAdapter);
                    // optString gives "" for a missing key, so only a result of "success", in any
                    // letter case, fills the list.
                    if (response.optString(RESULT).equalsIgnoreCase("success"))//checks if the search succeeded
                    {
                        //get the base url for the images
                        String url = response.optString(BASE_URL);

                        //get the found categories and append them to the list
                        JSONArray data = response.optJSONArray(DATA_ARRAY);
                        // The loop below runs once per element of the data array.
                        int size = data.length();

                        Log.i("CHECK", "FollowedCategoriesFragment:length: " + size);

                        for (int i = 0; i < size; i++) {
                            JSONObject object = null;

                            try {
                                object = data.getJSONObject(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            CategoryModel model = new CategoryModel();
                            model.setCategoryID(String.valueOf(object.optInt(CATEGORY_ID)));
                            model.setName(object.optString(CATEGORY_NAME));
                            model.setDescription(object.optString(CATEGORY_DESCRIPTION));
                            model.setImageURL(url + object.optString(CATEGORY_IMAGE));
                            model.setStatus(object.optString(CATEGORY_STATUS));

                            categoryList.add(model);
                            // Position i matches the new item's index because the list started
                            // empty and gains exactly one item per iteration.
                            categoryAdapter.notifyItemInserted(i);
                        }
                    }
                    break;
                case "topic":
                    topicAdapter = new ThreadRVAdapter(getActivity(), R.layout.item_topic, topicList, false, this);
                    searchRV.setAdapter(topicAdapter);
                    if (response.optString(RESULT).equalsIgnoreCase("success"))//checks if the search succeeded
                    {
                        //get the base url for the images
                        String url = response.optString(BASE_URL);

                        //get the found topics and append them to the list
                        JSONArray data = response.optJSONArray(DATA_ARRAY);
                        int size = data.length();

                        Log.i("CHECK", "FollowedCategoriesFragment:length: " + size);

                        for (int i = 0; i < size; i++) {
                            JSONObject object = null;

                            try {
                                object = data.getJSONObject(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            TopicModel model = new TopicModel();
                            // Same pattern as categories: numeric IDs become strings, and a
                            // missing likes count reads as 0.
                            model.setId(String.valueOf(object.optInt(TOPIC_ID)));
                            model.setTitle(object.optString(TOPIC_TITLE));
                            model.setFirstName(object.optString(TOPIC_FIRSTNAME));
                            model.setLastName(object.optString(TOPIC_LASTNAME));
                            model.setCategory(object.optString(TOPIC_CATEGORY));
                            model.setLikes(object.optInt(TOPIC_LIKE));
                            model.setImageUrl(url + object.optString(TOPIC_IMAGE));
                            model.setUserID(String.valueOf(object.optInt(TOPIC_USERID)));

                            topicList.add(model);
                            // The index matches for the same reason as in the category branch.
                            topicAdapter.notifyItemInserted(i);
                        }
                    }
                    break;
                case "trainer":
                    userAdapter = new UserListRecyclerViewAdapter(getActivity(), R.layout.item_followed_user_3, userList, true, this);
                    searchRV.setAdapter(userAdapter);
                    if (response.optString(RESULT).equalsIgnoreCase("success"))//checks if the search succeeded
                    {
                        //get the base url for the images
                        String url = response.optString(BASE_URL);

                        //get the found users and append them to the list
                        JSONArray data = response.optJSONArray(DATA_ARRAY);
                        int size = data.length();

                        Log.i("CHECK", "FollowedCategoriesFragment:length: " + size);

                        for (int i = 0; i < size; i++) {
                            JSONObject object = null;

                            try {
                                object = data.getJSONObject(i);

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            UserModel model = new UserModel();
                            // id and userid are separate numeric fields, both stored as strings.
                            model.setId(String.valueOf(object.optInt(USER_ID)));
                            model.setUserID(String.valueOf(object.optInt(USER_USERID)));
                            model.setFirstName(object.optString(USER_FIRSTNAME));
                            model.setLastName(object.optString(USER_LASTNAME));
                            model.setImageURL(url + object.optString(USER_IMAGE));
                            // Only the value 1 marks a trainer; 0, any other number or a missing
                            // key gives false.
                            model.setTrainer(object.optInt(USER_TRAINER) == 1);

                            userList.add(model);
                            userAdapter.notifyItemInserted(i);
                        }
                    }
                    break;
            }

        }, error -> Log.i("VOLLEY", "Search error: " + error.getMessage()));

        // The request goes onto the app-wide Volley queue and runs asynchronously, so search()
        // returns before any results exist.
        AppSingleton.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest);
    }

    public void clear() {
        // Sizes are read before clearing because the removal notifications need the old counts;
        // for 5 categories the call becomes notifyItemRangeRemoved(0, 5), whereas after clear()
        // the size would be 0.
        int cSize = categoryList.size();
        int tSize = topicList.size();
        int uSize = userList.size();

        categoryList.clear();
        topicList.clear();
        userList.clear();

        try {
            // Only adapters that exist are notified, each with the size its list had before
            // clearing; any NullPointerException from these calls is caught and ignored.
            if (categoryAdapter != null) categoryAdapter.notifyItemRangeRemoved(0, cSize);
            if (topicAdapter != null) topicAdapter.notifyItemRangeRemoved(0, tSize);
            if (userAdapter != null) userAdapter.notifyItemRangeRemoved(0, uSize);
        } catch (NullPointerException e) {

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
