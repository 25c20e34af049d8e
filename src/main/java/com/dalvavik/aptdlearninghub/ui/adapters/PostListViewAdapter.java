/*
 * Shows a list of comments as rows with an avatar, full name, time, like count and comment text.
 * Rows are reused through convertView, with a holder stored in the view's tag. The views are
 * looked up again and refilled on every getView call, so a reused row always shows its current
 * comment.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CommentModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class PostListViewAdapter extends ArrayAdapter {

    private Context mContext;
    private int mResourceID;
    private List<CommentModel> mList;
    private LayoutInflater inflater;

    public PostListViewAdapter(Context mContext, int mResourceID, List<CommentModel> mList) {
        super(mContext, mResourceID, mList);
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        // The inflater is fetched once here and reused for every new row.
        this.inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Holds one row's views and rides along as that row's tag.
     */
    private static class PostViewHolder {
        private CircleImageView postCIV1;
        private ImageView postIV2;
        private TextView postTV1;
        private TextView postTV2;
        private TextView postTV3;
        private TextView postTV5;
    }

    @Override
    public int getCount() {
        // Logs the size under the "SIZE" tag every time the list asks for its count; a null list
        // counts as 0.
        Log.i("SIZE", "getCount: "+(mList == null ? 0 : mList.size()));
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        PostViewHolder mainViewholder = null;
        // A new row is inflated and tagged only when there is no view to reuse; otherwise the
        // holder comes back from the tag.
        if (convertView == null) {
            // Passing null as the root means the layout's own root layout params are not applied.
            convertView = inflater.inflate(mResourceID, null); // inflate the layout
            mainViewholder = new PostViewHolder();
            convertView.setTag(mainViewholder);
        } else {
            mainViewholder = (PostViewHolder) convertView.getTag();
        }

        mainViewholder.postCIV1 = convertView.findViewById(R.id.postCIV1);
        mainViewholder.postIV2 = convertView.findViewById(R.id.postIV2);
        mainViewholder.postTV1 = convertView.findViewById(R.id.postTV1);
        mainViewholder.postTV2 = convertView.findViewById(R.id.postTV2);
        mainViewholder.postTV3 = convertView.findViewById(R.id.postTV3);
        mainViewholder.postTV5 = convertView.findViewById(R.id.postTV5);


        // The avatar image is loaded from the comment's image URL by Glide, which replaces any
        // earlier load into the same reused view.
        Glide.with(mContext).load(mList.get(position).getImageURL()).into(mainViewholder.postCIV1);

        // Shows first and last name joined by one space.
        mainViewholder.postTV1.setText(mList.get(position).getFirstName()+" "+mList.get(position).getLastName());
        mainViewholder.postTV2.setText(mList.get(position).getTime());
        // The count is followed by " Likes", e.g. 3 gives "3 Likes".
        mainViewholder.postTV3.setText(mList.get(position).getLikes()+" Likes");
        mainViewholder.postTV5.setText(mList.get(position).getComment());

        return convertView;
    }
}
