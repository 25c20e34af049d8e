/*
 * Binds TopicModel entries into discussion rows built from a layout id chosen by the caller. Each
 * row shows an image loaded with Glide, the title, an author line, likes or category, a comment
 * count and an alternating background. A click opens DiscussionFragment for that topic. The
 * isFollowing flag picks whether the category or the likes text is visible. A SearchFragment, set
 * only by the second constructor, is dismissed before navigation. Item ids and view types both
 * equal the position.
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

public class ThreadRVAdapter extends RecyclerView.Adapter<ThreadRVAdapter.ThreadViewHolder> {

    private Context mContext;
    private int mResourceID;
    private List<TopicModel> mList;
    private boolean isFollowing;
    /**
     * Stays null when the first constructor is used, which turns off the dismiss step on click.
     */
    private SearchFragment fragment;

    public ThreadRVAdapter(Context mContext, int mResourceID, List<TopicModel> mList, boolean isFollowing) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        this.isFollowing = isFollowing;
        // Because getItemId returns the position, each row's id is simply its index in the list.
        setHasStableIds(true);
    }

    public ThreadRVAdapter(Context mContext, int mResourceID, List<TopicModel> mList,
                           boolean isFollowing, SearchFragment fragment) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        this.isFollowing = isFollowing;
        this.fragment = fragment;
        setHasStableIds(true);
    }

    class ThreadViewHolder extends RecyclerView.ViewHolder{

        ImageView threadItemIV1;
        TextView threadItemTV1;
        TextView threadItemTV2;
        TextView threadItemTV3;
        TextView threadItemTV4;
        TextView threadItemTV5;
        TextView threadItemTV6;
        LinearLayout threadItemLL;

        ThreadViewHolder(View view) {
            super(view);
            threadItemIV1 = view.findViewById(R.id.threadItemIV1);
            threadItemTV1 = view.findViewById(R.id.threadItemTV1);
            threadItemTV2 = view.findViewById(R.id.threadItemTV2);
            threadItemTV3 = view.findViewById(R.id.threadItemTV3);
            threadItemTV4 = view.findViewById(R.id.threadItemTV4);
            threadItemTV5 = view.findViewById(R.id.threadItemTV5);
            threadItemTV6 = view.findViewById(R.id.threadItemTV6);
            threadItemLL = view.findViewById(R.id.threadItemLL);
        }
    }

    @Override
    public ThreadViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The inflated layout must contain every id looked up in ThreadViewHolder. A missing id
        // leaves that field null, and binding then throws when it is used.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mResourceID, parent, false);
        return new ThreadViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ThreadViewHolder holder, int position) {

        TopicModel topicModel = mList.get(position);
        String imageURL = topicModel.getImageUrl();
        // Java string concatenation turns a null first or last name into the text "null".
        String name = "by " + topicModel.getFirstName() + " " + topicModel.getLastName();
        String noLikes = topicModel.getLikes() + " Likes";
        String category = topicModel.getCategory();
        String noComments = topicModel.getComments() + " Comments";

        Log.i("CHECK", "ThreadRVAdapter:imageName: " + imageURL);

        Glide.with(mContext).load(imageURL)
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.threadItemIV1);
        holder.threadItemTV1.setText(topicModel.getTitle());
        holder.threadItemTV2.setText(name);
        holder.threadItemTV3.setText(noLikes);
        // The category goes to two views. TV4 is shown or hidden below by isFollowing, and TV5 is
        // left as the layout sets it.
        holder.threadItemTV4.setText(category);
        holder.threadItemTV5.setText(category);
        holder.threadItemTV6.setText(noComments);

        // Even positions use item_bg1 and odd positions use item_bg2, so the background follows
        // the index and not the topic.
        if(position % 2 == 0)
            holder.threadItemLL.setBackgroundResource(R.drawable.item_bg1);
        else
            holder.threadItemLL.setBackgroundResource(R.drawable.item_bg2);

        // Following mode shows the category in place of the likes count. Otherwise the likes count
        // is shown and TV4 is hidden.
        if(isFollowing) {
            holder.threadItemTV4.setVisibility(View.VISIBLE);
            holder.threadItemTV3.setVisibility(View.GONE);
        } else {
            holder.threadItemTV4.setVisibility(View.GONE);
            holder.threadItemTV3.setVisibility(View.VISIBLE);
        }

        // The click casts mContext to MainActivity, so the adapter must be given that activity as
        // its context or the click throws ClassCastException.
        holder.threadItemLL.setOnClickListener((view) -> {
            Bundle bundle = new Bundle();
            bundle.putString("TOPICID", topicModel.getId());
            bundle.putString("TOPICTITLE", topicModel.getTitle());

            DiscussionFragment discussionFragment = new DiscussionFragment();
            discussionFragment.setArguments(bundle);

            // A search screen opened this adapter, so it is dismissed before the discussion screen
            // is pushed.
            if(fragment != null)
                fragment.dismiss();

            ((MainActivity) mContext).navigateTo(discussionFragment, false);
        });
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type. A recycled holder is then
        // reused only for the same position, while onCreateViewHolder ignores the type and
        // inflates the same layout.
        return position;
    }
}
