/*
 * Lists topics as RecyclerView rows with an image, title, author, like count and a fixed "Type:
 * Topic" label, alternating two row backgrounds. Each bind loads the topic image through Glide. It
 * also sets a click handler that opens a DiscussionFragment for that topic through MainActivity,
 * first dismissing the SearchFragment when one was supplied. The isFollowing flag is fixed at
 * construction and hides the like count on every row.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.TopicModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.DiscussionFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SearchFragment;

import java.util.List;

public class RecentThreadRVAdapter extends RecyclerView.Adapter<RecentThreadRVAdapter.ThreadViewHolder2> {

    private Context mContext;
    private int mResourceID;
    /**
     * When true, threadItemTV3, the likes text, is hidden on every row; when false it is shown.
     */
    private boolean isFollowing;
    private List<TopicModel> mList;
    /**
     * Set only by the second constructor. With the first constructor it stays null, and a click
     * navigates without dismissing anything.
     */
    private SearchFragment fragment;

    /**
     * mContext must be a MainActivity, because the row click casts it to that type to navigate.
     */
    public RecentThreadRVAdapter(Context context, int resourceID, List<TopicModel> data, boolean isFollowing) {
        mContext = context;
        mResourceID = resourceID;
        mList = data;
        this.isFollowing = isFollowing;

        setHasStableIds(true);
    }

    public RecentThreadRVAdapter(Context context, int resourceID, List<TopicModel> data, boolean isFollowing,
                                 SearchFragment fragment) {
        mContext = context;
        mResourceID = resourceID;
        mList = data;
        this.isFollowing = isFollowing;
        this.fragment = fragment;

        setHasStableIds(true);
    }

    @Override
    public ThreadViewHolder2 onCreateViewHolder(ViewGroup parent, int i) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(mResourceID, parent, false);
        return new ThreadViewHolder2(view);
    }

    @Override
    public void onBindViewHolder(ThreadViewHolder2 holder, int position) {

        final TopicModel model = mList.get(position);

        final String imageUrl = model.getImageUrl();
        final String title = model.getTitle();
        // A first name A and last name B give "by A B", and a like count of 12 gives "12 Likes".
        final String author = "by " + model.getFirstName() + " " + model.getLastName();
        final String likes = model.getLikes() + " Likes";

        Log.i("CHECK", "ThreadRVAdapter:imageName: " + imageUrl);
        // Glide.with(mContext) ties the image load to that context, and loading into the same
        // ImageView replaces any earlier request on it.
        Glide.with(mContext).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(holder.threadItemIV1);

        holder.threadItemTV1.setText(title);
        holder.threadItemTV2.setText(author);
        holder.threadItemTV3.setText(likes);
        holder.threadItemTV4.setText("Type: Topic");

        //set background based on position
        if (position%2==0){
            holder.threadItemLL.setBackgroundResource(R.drawable.item_bg1);
        }else{
            holder.threadItemLL.setBackgroundResource(R.drawable.item_bg2);
        }

        // Visibility is set in both branches, so a bound row never keeps a state left by an
        // earlier bind.
        if (isFollowing){
            holder.threadItemTV3.setVisibility(View.GONE);
        }else {
            holder.threadItemTV3.setVisibility(View.VISIBLE);
        }

        // The listener captures this bind's model, so the bundle carries that topic's id and title
        // under the keys TOPICID and TOPICTITLE.
        holder.threadItemLL.setOnClickListener(v -> {
            Bundle bundle = new Bundle();
            bundle.putString("TOPICID", model.getId());
            bundle.putString("TOPICTITLE", model.getTitle());
            DiscussionFragment discussionFragment = new DiscussionFragment();
            discussionFragment.setArguments(bundle);
            if (fragment != null)fragment.dismiss();
            ((MainActivity) mContext).navigateTo(discussionFragment, false);
        });

    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids and view types both equal the position, so each position has its own view type and
        // its own holder pool.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class ThreadViewHolder2 extends RecyclerView.ViewHolder {

        ImageView threadItemIV1;
        TextView threadItemTV1, threadItemTV2, threadItemTV3, threadItemTV4;
        LinearLayout threadItemLL;


        ThreadViewHolder2(View itemView) {
            super(itemView);

            threadItemIV1 = itemView.findViewById(R.id.threadItemIV1);
            threadItemTV1 = itemView.findViewById(R.id.threadItemTV1);
            threadItemTV2 = itemView.findViewById(R.id.threadItemTV2);
            threadItemTV3 = itemView.findViewById(R.id.threadItemTV3);
            threadItemTV4 = itemView.findViewById(R.id.threadItemTV4);
            threadItemLL = itemView.findViewById(R.id.threadItemLL);
        }
    }

}
