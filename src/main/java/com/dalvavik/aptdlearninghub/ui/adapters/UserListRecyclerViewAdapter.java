/*
 * Shows UserModel entries as rows with a round profile image and full name. A click opens
 * OtherUserFragment for that user. The layout id is chosen by the caller, and images load through
 * Glide scoped to the stored context. The second constructor also takes a SearchFragment, which is
 * dismissed before navigation. Item ids and view types both equal the position.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.UserModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.OtherUserFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.SearchFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserListRecyclerViewAdapter extends RecyclerView.Adapter<UserListRecyclerViewAdapter.UserViewHolder> {

    private Context mContext;
    private int mResourceID;
    private List<UserModel> mList;
    private boolean isSearch = false;
    /**
     * Null with the first constructor, in which case the click only navigates.
     */
    private SearchFragment fragment;

    public UserListRecyclerViewAdapter(Context mContext, int mResourceID, List<UserModel> mList) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        setHasStableIds(true);
    }

    public UserListRecyclerViewAdapter(Context mContext, int mResourceID, List<UserModel> mList,
                                       boolean isSearch, SearchFragment fragment) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        this.isSearch = isSearch;
        this.fragment = fragment;
        // Because getItemId returns the position, each row's id is its index in the list.
        setHasStableIds(true);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ifuIV1;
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

        UserModel user = mList.get(position);

        Log.i("CHECK", "mList.get(position).getImageURL(): " + user.getImageURL());
        Log.i("CHECK", "holder.ifuIV1: " + (holder.ifuIV1 == null ? "NULL" : "NOT NULL"));

        // Glide scopes the request to mContext, so image loading follows that context's lifecycle.
        Glide.with(mContext).load(user.getImageURL()).into(holder.ifuIV1);

        String userName = user.getFirstName() + " " + user.getLastName();
        holder.ifuTV1.setText(userName);

        holder.ifuLL1.setOnClickListener((view) -> {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ISSELF", false);
            // The user id is turned into a string with String.valueOf, and the display name is
            // built the same way as the row text.
            bundle.putString("OTHERID", String.valueOf(user.getUserID()));
            bundle.putString("USERNAME", user.getFirstName() + " " + user.getLastName());

            OtherUserFragment otherFragment = new OtherUserFragment();
            otherFragment.setArguments(bundle);

            // Dismisses the search screen first, so the profile screen is not opened beneath it.
            if(fragment != null)
                fragment.dismiss();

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
        // Each position is its own view type, so holders are reused only for the same position.
        // onCreateViewHolder ignores the type.
        return position;
    }
}
