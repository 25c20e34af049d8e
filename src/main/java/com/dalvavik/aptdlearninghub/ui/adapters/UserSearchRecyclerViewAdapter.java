/*
 * Lists UserModel search results as rows with a round image and full name, inflated from a layout
 * id chosen by the caller. Clicking a row does not navigate. It hands the user to
 * PrivateFragment.fetchConversationID and leaves the next step to that fragment. Item ids and view
 * types both equal the position.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.UserModel;
import com.dalvavik.aptdlearninghub.ui.fragments.PrivateFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class UserSearchRecyclerViewAdapter extends
        RecyclerView.Adapter<UserSearchRecyclerViewAdapter.UserViewHolder> {

    private Context mContext;
    /**
     * Must be non-null, because every row click calls it without a check.
     */
    private PrivateFragment mFragment;
    private int mResourceID;
    private List<UserModel> mList;

    public UserSearchRecyclerViewAdapter(Context mContext,PrivateFragment mFragment, int mResourceID,
                                         List<UserModel> mList) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
        this.mFragment = mFragment;
        // Because getItemId returns the position, each row's id is its index in the list.
        setHasStableIds(true);
    }

    class UserViewHolder extends RecyclerView.ViewHolder {

        CircleImageView upmIV1;
        TextView upmTV1;
        RelativeLayout upmRL1;

        UserViewHolder(View view) {
            super(view);
            upmIV1 = view.findViewById(R.id.upmIV1);
            upmTV1 = view.findViewById(R.id.upmTV1);
            upmRL1 = view.findViewById(R.id.upmRL1);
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
        Log.i("CHECK", "holder.ifuIV1: " + (holder.upmIV1 == null ? "NULL" : "NOT NULL"));

        // Loads are scoped to mContext, not to mFragment.
        Glide.with(mContext).load(user.getImageURL()).into(holder.upmIV1);

        String name = user.getFirstName() + " " + user.getLastName();
        holder.upmTV1.setText(name);

        holder.upmRL1.setOnClickListener((view) -> {
            // The lambda captures the user bound at this position, so the fragment receives the
            // whole model and not just an id.
            mFragment.fetchConversationID(user);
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
        // Each position gets its own view type, so holders are recycled only for the same
        // position, and onCreateViewHolder ignores the value.
        return position;
    }
}
