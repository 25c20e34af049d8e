/*
 * Shows OtherUserModel entries as rows with a profile image and full name. A click opens
 * OtherUserFragment for that user through MainActivity. Unlike the other user lists, images load
 * through a RequestManager passed in by the caller, so that caller decides the lifecycle the loads
 * follow. The layout id is supplied by the caller, and item ids and view types both equal the
 * position.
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

import com.bumptech.glide.RequestManager;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.OtherUserModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;

import java.util.List;

public class UserRVAdapter extends RecyclerView.Adapter<UserRVAdapter.UserViewHolder>{

    private Context mContext;
    private int mResourceID;
    private List<OtherUserModel> mList;
    /**
     * Shared for every bind. Each load replaces any earlier request on the same ImageView, because
     * Glide tracks requests per target view.
     */
    private RequestManager glide;

    public UserRVAdapter(Context mContext, int mResourceID, List<OtherUserModel> mList, RequestManager glide) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        this.glide = glide;
        // Because getItemId returns the position, each row's id is its index in the list.
        setHasStableIds(true);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        ImageView ifuIV1;
        TextView ifuTV1;
        LinearLayout ifuLL1;

        UserViewHolder(View view) {
            super(view);
            ifuIV1 = view.findViewById(R.id.ifuIV1);
            ifuTV1 = view.findViewById(R.id.ifuTV1);
            ifuLL1 = view.findViewById(R.id.ifuLL1);
        }
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(mResourceID, parent, false);
        return new UserViewHolder(view);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {

        OtherUserModel user = mList.get(position);

        Log.i("CHECK", "mList.get(position).getImageURL(): " + user.getImageURL());
        Log.i("CHECK", "holder.ifuIV1: " + (holder.ifuIV1 == null ? "NULL" : "NOT NULL"));

        // The image URL is passed to Glide unchanged, with no placeholder or transition set here.
        glide.load(user.getImageURL()).into(holder.ifuIV1);

        String userName = user.getFirstName() + " " + user.getLastName();
        holder.ifuTV1.setText(userName);

        // The click builds the same arguments as the search user list, but it never dismisses a
        // dialog. mContext must be a MainActivity for the cast in this lambda to succeed.
        holder.ifuLL1.setOnClickListener((view) -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ISSELF", false);
            bundle.putString("OTHERID", String.valueOf(user.getUserID()));
            bundle.putString("USERNAME", user.getFirstName() + " " + user.getLastName());

            OtherUserFragment otherFragment = new OtherUserFragment();
            otherFragment.setArguments(bundle);

            ((MainActivity) mContext).navigateTo(otherFragment, false);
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
        // A per-position view type means a holder is recycled only for the same position, and
        // viewType is ignored when inflating.
        return position;
    }
}
