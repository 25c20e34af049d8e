/*
 * Shows five lists of recent activity read from the local database: followed categories, followed
 * topics, followed users, recently read topics and recently created comments. onViewCreated finds
 * the views and gives every list the same animator, a vertical linear layout and one shared
 * divider. It then resets the emptiness flags and runs the five loaders in order. Each loader
 * fetches its list through a new SumiDBHelper, hides its section when the list is empty, and sets
 * an adapter in either case. The first three loaders share recentRL1, which is hidden only once
 * all three have recorded an empty list.
 */
package com.dalvavik.aptdlearninghub.ui.fragments;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.model.OtherUserModel;
import com.dalvavik.aptdlearninghub.model.RecentCommentModel;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.adapters.CategoryRVAdapter;
import com.dalvavik.aptdlearninghub.ui.adapters.RecentCommentRVAdapter;
import com.dalvavik.aptdlearninghub.ui.adapters.RecentThreadRVAdapter;
import com.dalvavik.aptdlearninghub.ui.adapters.ThreadRVAdapter;
import com.dalvavik.aptdlearninghub.ui.adapters.UserRVAdapter;
import com.dalvavik.aptdlearninghub.util.SumiDBHelper;

import java.util.List;

import jp.wasabeef.recyclerview.animators.SlideInUpAnimator;

public class RecentFragment extends BaseFragment {

    /**
     * recentRV1 to recentRV3 are governed by recentRL1, recentRV4 by recentRL4 and recentRV5 by
     * recentRL5, since each loader hides only its matching section.
     */
    private RecyclerView recentRV1, recentRV2, recentRV3, recentRV4, recentRV5;
    private RelativeLayout recentRL1, recentRL4, recentRL5;
    /**
     * One flag per list under recentRL1: index 0 is categories, 1 is topics, 2 is users. Flags
     * start false each time the view is made.
     */
    private boolean[] isEmpty = new boolean[]{false, false, false};

    // Required empty public constructor
    public RecentFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_recent, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // findItem returns null for an id that is not in the menu, so each of these six ids must
        // be in the menu the activity inflates, or setVisible throws a NullPointerException.
        menu.findItem(R.id.action_add).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_like).setVisible(false);
        menu.findItem(R.id.action_unlike).setVisible(false);
        menu.findItem(R.id.action_done).setVisible(false);
        menu.findItem(R.id.action_reload).setVisible(false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);

        // The casts assume the host activity is a MainActivity; the check skips the title and
        // progress bar updates while the fragment is detached.
        if(getActivity() != null){
            ((MainActivity)getActivity()).changeTitle("Recent");
            ((MainActivity)getActivity()).showProgressBar(getView(), false);
        }

        recentRV1 = view.findViewById(R.id.recentRV1);
        recentRV2 = view.findViewById(R.id.recentRV2);
        recentRV3 = view.findViewById(R.id.recentRV3);
        recentRV4 = view.findViewById(R.id.recentRV4);
        recentRV5 = view.findViewById(R.id.recentRV5);

        recentRL1 = view.findViewById(R.id.recentRL1);
        recentRL4 = view.findViewById(R.id.recentRL4);
        recentRL5 = view.findViewById(R.id.recentRL5);

        disableNestedScrolling();

        // One animator instance serves all five lists: insertions slide up over 480 ms, with an
        // overshoot tension of 1.
        SlideInUpAnimator animator = new SlideInUpAnimator(new OvershootInterpolator(1f));
        animator.setAddDuration(480);
        recentRV1.setItemAnimator(animator);
        recentRV2.setItemAnimator(animator);
        recentRV3.setItemAnimator(animator);
        recentRV4.setItemAnimator(animator);
        recentRV5.setItemAnimator(animator);

        recentRV1.setLayoutManager(createLinearLayoutManager());
        recentRV2.setLayoutManager(createLinearLayoutManager());
        recentRV3.setLayoutManager(createLinearLayoutManager());
        recentRV4.setLayoutManager(createLinearLayoutManager());
        recentRV5.setLayoutManager(createLinearLayoutManager());

        // One divider instance, built with recentRV1's context, is added to all five lists.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recentRV1.getContext(), DividerItemDecoration.VERTICAL);
        recentRV1.addItemDecoration(dividerItemDecoration);
        recentRV2.addItemDecoration(dividerItemDecoration);
        recentRV3.addItemDecoration(dividerItemDecoration);
        recentRV4.addItemDecoration(dividerItemDecoration);
        recentRV5.addItemDecoration(dividerItemDecoration);

        // The field outlives the view, so flags from an earlier view must be cleared. Without this
        // reset, an earlier view with all three lists empty leaves {true, true, true}. If
        // categories then have items, index 0 stays true, and getRecentTopics would still see
        // three trues and hide recentRL1.
        isEmpty = new boolean[]{false, false, false};
        // These three calls must follow the reset. Whichever of them records the third empty list
        // is the one that hides recentRL1.
        getRecentCategory();
        getRecentTopics();
        getRecentUsers();
        getRecentReadTopics();
        getRecentCreatedComments();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // action_search shows a short toast. action_message hands a new PrivateFragment2 to
        // MainActivity.navigateTo. Any other id goes to the superclass.
        switch (id){
            case R.id.action_search: {
                Toast.makeText(getActivity(), "Recent", Toast.LENGTH_SHORT).show();
                return true;
            }
            case R.id.action_message: {
                ((MainActivity)getActivity()).navigateTo(new PrivateFragment2(), true);
                return true;
            }
            default:{
                return super.onOptionsItemSelected(item);
            }
        }
    }

    private void getRecentCategory() {
        // Each loader builds its own helper with the activity as context and drops it when the
        // method returns.
        SumiDBHelper dbHelper = new SumiDBHelper(getActivity(), null, null, 1);
        List<CategoryModel> list = dbHelper.retrievedRecentFollowedCategories();

        // With categories empty but users present, the flags become {true, false, false}, so
        // isEmpty() counts one and the section stays visible.
        if(list.isEmpty()){
            isEmpty[0] = true;

            if(isEmpty()){
                recentRL1.setVisibility(View.GONE);
            }
        }

        // The adapter is set even for an empty list, so the recycler view always has an adapter
        // bound.
        CategoryRVAdapter categoryRVAdapter =
                new CategoryRVAdapter(getActivity(), R.layout.item_category_linear_2,
                        list, Glide.with(this));
        recentRV1.setAdapter(categoryRVAdapter);
    }

    private void getRecentTopics(){
        SumiDBHelper dbHelper = new SumiDBHelper(getActivity(), null, null, 1);
        List<TopicModel> list = dbHelper.retrievedRecentFollowedTopics();

        // Same rule as the categories loader, using index 1 for followed topics.
        if(list.isEmpty()){
            isEmpty[1] = true;

            if(isEmpty()){
                recentRL1.setVisibility(View.GONE);
            }
        }

        RecentThreadRVAdapter threadRVAdapter =
                new RecentThreadRVAdapter(getActivity(), R.layout.item_topic_2, list,
                        false);
        recentRV2.setAdapter(threadRVAdapter);
    }

    private void getRecentUsers(){
        SumiDBHelper dbHelper = new SumiDBHelper(getActivity(), null, null, 1);
        List<OtherUserModel> list = dbHelper.retrievedRecentFollowedUser();

        // Index 2 is the last of the three flags; if the other two are already true, this is where
        // recentRL1 is hidden.
        if(list.isEmpty()){
            isEmpty[2] = true;

            if(isEmpty()){
                recentRL1.setVisibility(View.GONE);
            }
        }

        UserRVAdapter userRVAdapter =
                new UserRVAdapter(getActivity(),
                        R.layout.item_followed_user_2, list, Glide.with(this));
        recentRV3.setAdapter(userRVAdapter);
    }

    private void getRecentReadTopics(){
        SumiDBHelper dbHelper = new SumiDBHelper(getActivity(), null, null, 1);
        List<TopicModel> list = dbHelper.retrievedRecentReadTopics();

        // Recently read topics have their own section, so this list alone decides whether
        // recentRL4 is hidden.
        if(list.isEmpty()){
            recentRL4.setVisibility(View.GONE);
        }

        ThreadRVAdapter threadRVAdapter =
                new ThreadRVAdapter(getActivity(), R.layout.item_topic, list,
                        false);
        recentRV4.setAdapter(threadRVAdapter);
    }

    private void getRecentCreatedComments(){
        SumiDBHelper dbHelper = new SumiDBHelper(getActivity(), null, null, 1);
        List<RecentCommentModel> list = dbHelper.retrievedRecentCreatedComment();

        // Recently created comments decide recentRL5 on their own.
        if(list.isEmpty()){
            recentRL5.setVisibility(View.GONE);
        }

        RecentCommentRVAdapter recentCommentRVAdapter =
                new RecentCommentRVAdapter(getActivity(),
                        R.layout.item_recent_comment, list);
        recentRV5.setAdapter(recentCommentRVAdapter);
    }

    /**
     * A LinearLayoutManager can be attached to only one RecyclerView, so each list needs its own
     * new instance.
     */
    private LinearLayoutManager createLinearLayoutManager(){
        return new LinearLayoutManager(getContext());
    }

    /**
     * Each list then takes no part in nested scrolling with an enclosing scrolling view.
     */
    private void disableNestedScrolling() {
        recentRV1.setNestedScrollingEnabled(false);
        recentRV2.setNestedScrollingEnabled(false);
        recentRV3.setNestedScrollingEnabled(false);
        recentRV4.setNestedScrollingEnabled(false);
        recentRV5.setNestedScrollingEnabled(false);
    }

    // True when categories, topics and users are all empty
    private boolean isEmpty(){
        // Counts the true flags; for example, {true, true, false} counts 2, so recentRL1 stays
        // visible.
        int count = 0;
        for(boolean empty : isEmpty){
            if(empty){ count++; }
        }

        return count == 3;
    }
}
