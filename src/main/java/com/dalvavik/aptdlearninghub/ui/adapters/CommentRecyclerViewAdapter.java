/*
 * Renders the comments of a discussion and sends user actions back to the DiscussionFragment that
 * owns it. Each bind loads the avatar through the RequestManager supplied by the caller, fills in
 * name, time, like count and text, and wires two listeners: a tap on the like view calls
 * likeComment and a tap on the row container calls showReportCommentDialog, each with the bound
 * comment. The adapter keeps no like state of its own, so the displayed count changes only when
 * the row is bound again.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CommentModel;
import com.dalvavik.aptdlearninghub.ui.fragments.DiscussionFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * RecyclerView adapter for comment items of a discussion.
 */
public class CommentRecyclerViewAdapter extends RecyclerView.Adapter<CommentRecyclerViewAdapter.CommentViewHolder> {
    private Context mContext;
    private int mResourceID;
    private List<CommentModel> mList;
    /**
     * Receives like and report requests from row taps; must be non-null before any row is tapped.
     */
    private DiscussionFragment mFragment;
    private RequestManager glideManager;

    public CommentRecyclerViewAdapter(Context context, DiscussionFragment fragment, int itemResource, List<CommentModel> list, RequestManager glide) {
        mContext = context;
        mResourceID = itemResource;
        mList = list;
        mFragment = fragment;
        glideManager = glide;
        // Stable ids are on, with the position as the id.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public CommentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceID, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommentViewHolder holder, int position) {
        CommentModel dataItem = mList.get(position);

        // Uses the caller's RequestManager for the avatar instead of creating one per bind.
        glideManager
                .load(dataItem.getImageURL())
                .into(holder.postCIV1);

        holder.postTV1.setText(dataItem.getFirstName() + " " + dataItem.getLastName());
        holder.postTV2.setText(dataItem.getTime());
        // The count is joined with a suffix, so 3 likes reads "3 Likes" and 1 reads "1 Likes".
        holder.postTV3.setText(dataItem.getLikes() + " Likes");
        holder.postTV5.setText(dataItem.getComment());

        // Passes the whole bound comment, so the fragment decides what liking it does; these
        // lambdas are replaced on every bind.
        holder.postTV6.setOnClickListener(view -> mFragment.likeComment(dataItem));

        // A tap anywhere on the row container asks the fragment to show the report dialog for this
        // comment.
        holder.postLL1.setOnClickListener(view -> {
            mFragment.showReportCommentDialog(dataItem);
        });
    }

    @Override
    public int getItemCount() {
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type per position, so holders are recycled only within the same position.
        return position;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        ImageView postIV2;
        CircleImageView postCIV1;
        TextView postTV1;
        TextView postTV2;
        TextView postTV3;
        TextView postTV5;
        TextView postTV6;
        LinearLayout postLL1;

        /**
         * All views are found once per holder; the layout given as itemResource must define every
         * id used here.
         */
        CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            postLL1 = itemView.findViewById(R.id.postLL1);
            postCIV1 = itemView.findViewById(R.id.postCIV1);
            postIV2 = itemView.findViewById(R.id.postIV2);
            postTV1 = itemView.findViewById(R.id.postTV1);
            postTV2 = itemView.findViewById(R.id.postTV2);
            postTV3 = itemView.findViewById(R.id.postTV3);
            postTV5 = itemView.findViewById(R.id.postTV5);

            postTV6 = itemView.findViewById(R.id.postTV6);
        }
    }

}
