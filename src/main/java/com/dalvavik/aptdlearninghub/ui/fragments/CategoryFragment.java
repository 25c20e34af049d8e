/*
 * Shows the user's categories as a two-column grid filled from a JSON web reply. Each onResume
 * starts a CategoryTask unless one is flagged as running. On the UI thread the task creates a
 * fresh list and adapter, wraps the adapter in a scale-in animation and shows the progress bar. On
 * a worker thread it queues a Volley GET built from the stored USERID. The fragment listens for
 * that request, so onResponse parses the reply and appends CategoryModel items to the list. The
 * list, adapter and running flag belong to the fragment, and each task run rewrites them.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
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
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.CategoryRVAdapter;
import com.dalvavik.aptdlearninghub.util.AppSingleton;
import com.dalvavik.aptdlearninghub.util.MultiText;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryFragment extends BaseFragment
        implements Response.Listener<String>, Response.ErrorListener {

    private static final String categoryListURL = "https://www.backend-two.example/public/api/categories";

    private RecyclerView categoryRV;
    private CategoryRVAdapter adapter;
    private List<CategoryModel> categoryModelList;
    /**
     * Set in onPreExecute and cleared in onPostExecute, which runs once the request is queued
     * rather than when the reply arrives, so the flag covers only the queuing step.
     */
    private boolean isTaskRunning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_category, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            ((MainActivity) getActivity()).changeTitle(MultiText.getString(getActivity(), "categories"));

            // The host builds the RecyclerView, and categoryRV is assigned only when the fragment
            // is attached at this point.
            categoryRV = ((MainActivity) getActivity()).setupRecyclerViewWithAnimation(view);
        }

        // Two spans laid out vertically, so items fill rows of two from top to bottom.
        GridLayoutManager gridLayoutManager
                = new GridLayoutManager(getActivity(), 2, LinearLayoutManager.VERTICAL, false);
        categoryRV.setLayoutManager(gridLayoutManager);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to this screen clears the list and loads it again.
        if (!isTaskRunning) new CategoryTask(this).execute("");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Hides six host menu items; other entries such as action_message keep whatever state the
        // inflated menu gives them.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_search:
                Toast.makeText(getActivity(), "Category", Toast.LENGTH_SHORT).show();
                return true;

            case R.id.action_message:
                ((MainActivity) getActivity()).navigateTo(new PrivateFragment2(), true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void doRequestTask(String url) {
        // The fragment serves as both listeners, so the raw reply body reaches onResponse as a
        // String.
        StringRequest request = new StringRequest(Request.Method.GET, url, this, this);
        AppSingleton.getInstance(getActivity()).addToRequestQueue(request);
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Log.i(VOLLEY_TAG, "error: " + error.getMessage());
        if (getActivity() != null) {
            ((MainActivity) getActivity()).showProgressBar(getView(), false);
        }
    }

    @Override
    public void onResponse(String response) {
        try {
            // Hidden before parsing, so the bar also goes away when the reply cannot be read.
            if (getActivity() != null) ((MainActivity) getActivity()).showProgressBar(getView(), false);
            Log.i(VOLLEY_TAG, "CategoryFragment:response: " + response);
            // A reply that is not a JSON object throws a JSONException, which is caught below.
            JSONObject rootObject = new JSONObject(response);
            String result = rootObject.optString("result");
            Log.i(VOLLEY_TAG, "result: " + result);

            if (result.equalsIgnoreCase("success")) {
                String url = rootObject.optString("url");
                // optJSONArray returns null when "data" is missing. The length call then throws
                // the NullPointerException caught below, and the list stays as it was.
                JSONArray dataArray = rootObject.optJSONArray("data");
                int count = dataArray.length();

                for (int i = 0; i < count; i++) {
                    JSONObject object = dataArray.getJSONObject(i);

                    CategoryModel categoryModel = new CategoryModel();

                    // optInt gives 0 for a missing id, which is stored as the string "0".
                    categoryModel.setCategoryID(String.valueOf(object.optInt("id")));
                    categoryModel.setName(object.optString("name"));
                    categoryModel.setDescription(object.optString("description"));
                    // The base url is prefixed with no separator added, so a url of "base/" and an
                    // image of "a.png" give "base/a.png".
                    categoryModel.setImageURL(url + object.optString("image"));
                    categoryModel.setStatus(object.optString("status"));

                    categoryModelList.add(categoryModel);
                    // Position i matches the list index because onPreExecute starts each run with
                    // an empty list.
                    adapter.notifyItemInserted(i);
                }
            }

        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a pending task does not keep a finished
     * fragment reachable.
     */
    static class CategoryTask extends AsyncTask {
        private WeakReference<CategoryFragment> fragmentWeakReference;

        CategoryTask(CategoryFragment categoryFragment) {
            fragmentWeakReference = new WeakReference<>(categoryFragment);
        }

        /**
         * Runs on the UI thread before doInBackground, so it can safely replace the adapter and
         * show the progress bar.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            CategoryFragment categoryFragment = fragmentWeakReference.get();
            categoryFragment.isTaskRunning = true;
            categoryFragment.categoryModelList = new ArrayList<>();
            categoryFragment.adapter = new CategoryRVAdapter(categoryFragment.getActivity(), R.layout.item_category, categoryFragment.categoryModelList, Glide.with(categoryFragment));
            ScaleInAnimationAdapter animationAdapter = new ScaleInAnimationAdapter(categoryFragment.adapter);
            categoryFragment.categoryRV.setAdapter(animationAdapter);

            ((MainActivity) categoryFragment.getActivity()).showProgressBar(categoryFragment.getView(), true);

            Log.i("TASK", "CategoryFragment onPreExecute");
        }

        /**
         * Runs on a worker thread but only builds and queues the request; if USERID is missing,
         * "-1" is used in the path.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            CategoryFragment categoryFragment = fragmentWeakReference.get();
            categoryFragment.doRequestTask("https://www.backend-one.example/public/api/categories/" +
                    PreferenceManager.getDefaultSharedPreferences(categoryFragment.getActivity()).getString("USERID", "-1"));

            Log.i("TASK", "CategoryFragment doInBackground");
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            CategoryFragment categoryFragment = fragmentWeakReference.get();
            Log.i("TASK", "CategoryFragment onPostExecute");
            categoryFragment.isTaskRunning = false;
        }
    }

}
