/*
 * Home screen with a quote of the day, a featured topic and a tabbed pager of child screens.
 * onViewCreated binds the views and the pager, then fetchData starts a HomeTask unless the
 * isTaskRunning flag shows one is active. The task's background step only queues the quote
 * request, and its onPostExecute fills the quote views from shared preferences, so the last saved
 * quote or a placeholder shows until a reply replaces it. quoteListener shows the reply, saves
 * quote and source, then calls fetchFeatured, so the two requests run one after the other.
 * featuredListener shows the first featured topic and makes its panel open that topic's
 * discussion.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.HomePagerAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.AutoHeightViewPager;
import com.dalvavik.aptdlearninghub.util.TickerTextView;

import java.lang.ref.WeakReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements Response.ErrorListener {

    private static final String VOLLEY_TAG = "VOLLEY";

    private NestedScrollView homeNSV1;

    private ImageView homeIV1;
    private TabLayout homeTL1;
    private TextSwitcher homeTS1;
    private TextView homeTV2;
    private TextView homeTV3;
    private TextView homeTV4;
    private LinearLayout homeLL1;
    private AutoHeightViewPager homeVP1;


    /**
     * Set by featuredListener and read by the homeLL1 click listener at tap time, so a tap uses
     * the latest featured topic.
     */
    private TopicModel firstModel;


    Menu mMenu;

    /**
     * True from HomeTask.onPreExecute until its onPostExecute; fetchData checks it so that a
     * second task is not started while one is active. It covers only the task, not the requests
     * the task queues.
     */
    private boolean isTaskRunning = false;

    public HomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed so that onCreateOptionsMenu and onOptionsItemSelected are called for this
        // fragment.
        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        homeNSV1 = view.findViewById(R.id.homeNSV1);
        homeIV1 = view.findViewById(R.id.homeIV1);
        homeTL1 = view.findViewById(R.id.homeTL1);
        homeTS1 = view.findViewById(R.id.homeTS1);
        homeTV2 = view.findViewById(R.id.homeTV2);
        homeTV3 = view.findViewById(R.id.homeTV3);
        homeTV4 = view.findViewById(R.id.homeTV4);
        homeLL1 = view.findViewById(R.id.homeLL1);
        homeVP1 = view.findViewById(R.id.homeVP1);

        // The factory must be set before any setText, because the switcher creates the TextViews
        // it swaps between from textFactory.
        homeTS1.setFactory(textFactory);

        homeTL1.setupWithViewPager(homeVP1);
        if (homeVP1 != null && isAdded()) {
            // The pages are fragments nested inside this one, so they use the child fragment
            // manager.
            HomePagerAdapter pagerAdapter = new HomePagerAdapter(getChildFragmentManager());
            homeVP1.setAdapter(pagerAdapter);
        }

        // Runs on each view creation; the isTaskRunning check stops it from starting a task while
        // another is still active.
        fetchData();

    }


    @Override
    public void onPause() {
        super.onPause();

        Log.i("STATE", "HomeFragment: OnPause");

    }

    @Override
    public void onResume() {
        super.onResume();

        Log.i("STATE", "onResume isTaskRunning: " + isTaskRunning);

    }

    // MAKE THE TEXTVIEWS SCROLL
    private void marqueeTheDarnText(TickerTextView view) {
        view.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        view.setSingleLine(true);
        view.setMarqueeRepeatLimit(-1);
        // The marquee only scrolls while the view is selected, and a repeat limit of -1 makes it
        // repeat without end.
        view.setSelected(true);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        mMenu = menu;
        Log.i("MENU", "HomeFragment:onCreateOptionsMenu");
        // Of the actions set here, only search and message stay visible on this screen.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(true);
        menu.findItem(R.id.action_message).setVisible(true);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case R.id.action_search:
                showSearchDialog();
                return true;
            case R.id.action_message:
                ((MainActivity) getActivity()).navigateTo(new PrivateFragment2(), true);
                return true;
            default:
                // Items not handled here fall through to the default handling.
                return super.onOptionsItemSelected(item);
        }

    }


    /**
     * Called from quoteListener after the quote reply is handled; it shows the progress bar again,
     * and the bar stays until the featured reply or an error hides it.
     */
    private void fetchFeatured() {
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), true);

        }
        String url = "https://www.training-site.example/public/api/featured/topic";
        // The fragment's onErrorResponse handles failures of both the featured and the quote
        // request.
        StringRequest request = new StringRequest(Request.Method.GET, url, featuredListener, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);

    }

    public void fetchQuote() {
        String url = "https://www.training-site.example/public/api/qotd";
        // Only queues the request; the reply is handled in quoteListener, not by the caller.
        StringRequest request = new StringRequest(Request.Method.GET, url, quoteListener, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }


    Response.Listener<String> featuredListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {
            // Hidden before parsing starts, so the bar goes away even when the reply cannot be
            // parsed.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }

            try {
                Log.i(VOLLEY_TAG, "featuredListener:response: " + s);
                JSONObject rootObj = new JSONObject(s);
                String result = rootObj.optString("result");
                Log.i(VOLLEY_TAG, "result: " + result);

                if (result.equalsIgnoreCase("success")) {
                    String baseUrl = rootObj.optString("url");
                    JSONArray dataArray = rootObj.optJSONArray("data");
                    // Only the first featured entry is shown. An empty array makes
                    // getJSONObject(0) throw JSONException and a missing one leaves dataArray
                    // null; both are caught below, where only the stack trace is printed.
                    JSONObject jsonObject = dataArray.getJSONObject(0);

                    firstModel = new TopicModel();
                    firstModel.setId(String.valueOf(jsonObject.optInt("id")));
                    firstModel.setTitle(jsonObject.optString("topicTitle"));
                    firstModel.setFirstName(jsonObject.optString("firstname"));
                    firstModel.setLastName(jsonObject.optString("lastname"));
                    firstModel.setCategory(jsonObject.optString("name"));
                    firstModel.setLikes(jsonObject.optInt("likes"));
                    firstModel.setImageUrl(baseUrl + jsonObject.optString("topicImg"));

                    if (getActivity() != null) {
                        // Loads the topic image into homeIV1 with a 500 ms cross-fade, only while
                        // the fragment is attached.
                        Glide.with(getActivity()).load(firstModel.getImageUrl())
                                .transition(DrawableTransitionOptions.withCrossFade(500))
                                .into(homeIV1);
                    }

                    homeTV2.setText(firstModel.getTitle());
                    homeTV4.setText(firstModel.getFirstName() + " " + firstModel.getLastName());

                    // The listener reads firstModel when tapped and hands TOPICID and TOPICTITLE
                    // to a new DiscussionFragment.
                    homeLL1.setOnClickListener(v -> {
                        Bundle bundle = new Bundle();
                        bundle.putString("TOPICID", firstModel.getId());
                        bundle.putString("TOPICTITLE", firstModel.getTitle());
                        DiscussionFragment discussionFragment = new DiscussionFragment();
                        discussionFragment.setArguments(bundle);
                        ((MainActivity) getActivity()).navigateTo(discussionFragment, false);
                    });


                }

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    };


    Response.Listener<String> quoteListener = new Response.Listener<String>() {
        @Override
        public void onResponse(String s) {

            if (getActivity() != null) {
                ((MainActivity) getActivity()).showProgressBar(getView(), false);
            }

            try {
                JSONObject rootObj = new JSONObject(s);
                String result = rootObj.optString("result");
                Log.i(VOLLEY_TAG, "result: " + result);

                if (result.equalsIgnoreCase("success")) {
                    String baseUrl = rootObj.optString("url");
                    JSONArray dataArray = rootObj.optJSONArray("data");
                    JSONObject jsonObject = dataArray.getJSONObject(0);

                    String quote = jsonObject.optString("quote");
                    String source = jsonObject.optString("source");
                    String datePublish = jsonObject.optString("datepublish");

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    // Empty values are not saved, so the stored QUOTE and SOURCE stay the last
                    // non-empty ones, which HomeTask shows first on later visits.
                    if (!TextUtils.isEmpty(quote)) {
                        preferences.edit().putString("QUOTE", quote).apply();
                    }
                    if (!TextUtils.isEmpty(source)) {
                        preferences.edit().putString("SOURCE", source).apply();
                    }

                    homeTS1.setText(quote);
                    // The source is wrapped in dashes, e.g. "Ada" becomes "- Ada -".
                    source = "- " + source + " -";
                    homeTV3.setText(source);
                }

                // The featured request is chained after the quote reply is handled. A non-success
                // result still reaches this call, but any exception thrown above skips it, and the
                // featured topic is then not loaded.
                fetchFeatured();

            } catch (JSONException | NullPointerException e) {
                e.printStackTrace();
            }
        }
    };


    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i(VOLLEY_TAG, "error: " + error.getMessage());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        }

    }


    private void showSearchDialog() {
        // The search covers the whole window, so it goes through the activity's manager, also
        // when this screen is nested in another one.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        SearchFragment searchDialog = new SearchFragment();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        int transit = FragmentTransaction.TRANSIT_FRAGMENT_FADE;
        fragmentTransaction.setTransition(transit);
        // Added over android.R.id.content with the tag DIALOG and put on the back stack, so Back
        // removes the search.
        fragmentTransaction.add(android.R.id.content, searchDialog, "DIALOG").addToBackStack("").commit();
    }


    /**
     * Builds each TextView the quote switcher uses: centered, 19dp, black text in the lato_medium
     * font.
     */
    ViewSwitcher.ViewFactory textFactory = new ViewSwitcher.ViewFactory() {
        @Override
        public View makeView() {
            TextView textView = new TextView(getActivity());
            textView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            if (getActivity() != null) {
                textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.black));
            }
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
            textView.setTypeface(ResourcesCompat.getFont(getActivity(), R.font.lato_medium));
            // setTextAlignment exists only from API 17 (JELLY_BEAN_MR1) onward, so older versions
            // skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            return textView;
        }
    };


    public void fetchData() {
        if (!isTaskRunning) {
            HomeTask homeTask = new HomeTask(this);
            // doInBackground ignores the argument passed here.
            homeTask.execute("");
        }
    }

    /**
     * Holds the fragment through a WeakReference, so the task itself does not keep the fragment
     * reachable.
     */
    static class HomeTask extends AsyncTask {

        private WeakReference<HomeFragment> fragmentWeakReference;

        HomeTask(HomeFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            Log.i("TASK", "HomeFragment onPreExecute");
            super.onPreExecute();
            // Runs on the main thread before the background step and marks the task as active for
            // fetchData.
            fragmentWeakReference.get().isTaskRunning = true;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            Log.i("TASK", "HomeFragment doInBackground");
            // Only queues the quote request, so this step ends right away; the reply arrives later
            // in quoteListener.
            fragmentWeakReference.get().fetchQuote();
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            Log.i("TASK", "HomeFragment onPostExecute");
            super.onPostExecute(o);
            HomeFragment fragment = fragmentWeakReference.get();

            try {
                SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(fragment.getActivity());
                // When nothing has been saved, the placeholder_quote string and a fixed source
                // name are shown instead.
                String quote = preferences.getString("QUOTE", fragment.getString(R.string.placeholder_quote));
                String source = preferences.getString("SOURCE", "Anne Spencer");
                fragment.homeTS1.setText(quote);
                // SOURCE is stored without the dashes the reply shows around it.
                fragment.homeTV3.setText("- " + source + " -");
            } catch (NullPointerException e) {
                Log.e("ERROR", e.getMessage());
            }

            // Clearing the flag lets a later fetchData start a new task.
            fragment.isTaskRunning = false;

        }
    }

}
