/*
 * Shows recent comments as RecyclerView rows, one per RecentCommentModel, with the topic title and
 * the comment in double quotes. Rows are inflated from the layout id given to the constructor and
 * bound by position from the stored list. Tapping a row shows a short toast of the quoted comment.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.RecentCommentModel;

import java.util.List;

public class RecentCommentRVAdapter extends RecyclerView.Adapter<RecentCommentRVAdapter.CommentViewHolder> {

    private Context mContext;
    private int mResourceID;
    private List<RecentCommentModel> mList;

    /**
     * The list is stored as given, and a null list yields zero rows. resourceID must be a layout
     * that holds rcTV1, rcTV2 and rcLL1.
     */
    public RecentCommentRVAdapter(Context context, int resourceID, List<RecentCommentModel> data) {
        mContext = context;
        mResourceID = resourceID;
        mList = data;

        setHasStableIds(true);
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(mResourceID, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {

        final RecentCommentModel model = mList.get(position);

        final String topicTitle = model.getTopicTitle();
        // A comment of hi becomes "hi" with the quote marks included, and that same string is
        // shown in the toast.
        final String comment = "\"" + model.getCommentModel().getComment() + "\"";

        holder.rcTV1.setText(topicTitle);
        holder.rcTV2.setText(comment);

        holder.rcLL1.setOnClickListener(v -> {
            Toast.makeText(mContext, comment, Toast.LENGTH_SHORT).show();
        });
    }

    @Override
    public int getItemCount() {
        return (mList == null) ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is its position, and its view type below is its position too. Every
        // position therefore has its own view type, and RecyclerView reuses a holder only for the
        // same position.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {

        TextView rcTV1, rcTV2;
        LinearLayout rcLL1;

        CommentViewHolder(View itemView) {
            super(itemView);

            rcTV1 = itemView.findViewById(R.id.rcTV1);
            rcTV2 = itemView.findViewById(R.id.rcTV2);
            rcLL1 = itemView.findViewById(R.id.rcLL1);
        }
    }
}
