/*
 * Displays comments in a RecyclerView with no click handling: each row shows the author's avatar
 * in a CircleImageView loaded with Glide, the author's full name, and the comment text wrapped in
 * double quotes. The list passed in is read directly on each bind and on each item count.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentRVAdapter extends RecyclerView.Adapter<CommentRVAdapter.CommentViewHolder> {
    private Context mContext;
    private int mResourceID;
    private List<CommentModel> mList;

    public CommentRVAdapter(Context context, int itemResource, List<CommentModel> list) {
        mContext = context;
        mResourceID = itemResource;
        mList = list;
        // Stable ids are on; getItemId returns the position, so ids follow positions rather than
        // comments.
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

        Glide
                .with(mContext)
                .load(dataItem.getImageURL())
                .into(holder.commentCIV);

        // Logs the URL on every bind, so scrolling a long list writes one log line per row shown.
        Log.i("CHECK", "CommentRVAdapter dataItem.getImageURL: " + dataItem.getImageURL());

        // String concatenation turns a null name part into the text "null", for example a missing
        // last name gives "First null".
        String commentTV1Text = dataItem.getFirstName() + " " + dataItem.getLastName();
        // A comment of Nice is shown as "Nice", quotes included.
        String commentTV2Text = "\"" + dataItem.getComment() + "\"";

        holder.commentTV1.setText(commentTV1Text);
        holder.commentTV2.setText(commentTV2Text);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Giving each position its own view type means a holder is reused only for the row at the
        // same position.
        return position;
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        CircleImageView commentCIV;
        TextView commentTV1;
        TextView commentTV2;
        RelativeLayout commentRL1;

        /**
         * Binds view references once; commentRL1 is looked up here as well.
         */
        CommentViewHolder(@NonNull View itemView) {
            super(itemView);

            commentCIV = itemView.findViewById(R.id.commentCIV);
            commentTV1 = itemView.findViewById(R.id.commentTV1);
            commentTV2 = itemView.findViewById(R.id.commentTV2);
            commentRL1 = itemView.findViewById(R.id.commentRL1);
        }
    }

}
