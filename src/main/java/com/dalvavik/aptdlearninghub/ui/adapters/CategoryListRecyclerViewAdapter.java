/*
 * Binds a list of CategoryModel rows into a RecyclerView, loading each image with Glide and
 * showing the category name. Tapping a row puts the model and its id into a Bundle, gives that
 * Bundle to a new ThreadListFragment and asks the hosting MainActivity to show it. When the
 * adapter is built through the second constructor with a SearchFragment, that fragment is
 * dismissed before the navigation.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.SearchFragment;
import com.dalvavik.aptdlearninghub.ui.fragments.ThreadListFragment;

import java.util.List;

public class CategoryListRecyclerViewAdapter extends RecyclerView.Adapter<CategoryListRecyclerViewAdapter.CategoryViewHolder> {
    private Context mContext;
    /**
     * Set only by the second constructor; when non-null it is dismissed on every row tap before
     * navigating.
     */
    private SearchFragment fragment;
    private List<CategoryModel> mList;
    /**
     * Layout resource inflated for every row in onCreateViewHolder; it must contain the ids looked
     * up in CategoryViewHolder.
     */
    private int mResourceID;
    private boolean isSearch = false;

    public CategoryListRecyclerViewAdapter(Context context, int itemResource, List<CategoryModel> list) {
        mContext = context;
        mResourceID = itemResource;
        mList = list;
        // With stable ids on, RecyclerView keys rows by getItemId, which here is just the
        // position.
        setHasStableIds(true);
    }

    public CategoryListRecyclerViewAdapter(Context context, int itemResource, List<CategoryModel> list, boolean isSearch, SearchFragment fragment) {
        mContext = context;
        mResourceID = itemResource;
        mList = list;
        this.isSearch = isSearch;
        this.fragment = fragment;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceID, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
        // The click listener set below captures this dataItem, so each bind replaces the listener
        // with one for the row now shown.
        CategoryModel dataItem = mList.get(position);

        Glide
                .with(mContext)
                .load(dataItem.getImageURL())
                .into(holder.ifcIV1);

        holder.ifcTV1.setText(dataItem.getName());

        holder.ifcLL1.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            Log.i("CHECK", "dataItem.getCategoryID: " + dataItem.getCategoryID());
            // The whole model goes under "CAT" and its id again as a plain string under "CATID",
            // so the receiving fragment can read either.
            bundle.putSerializable("CAT", dataItem);
            bundle.putString("CATID", dataItem.getCategoryID());
            ThreadListFragment threadListFragment = new ThreadListFragment();
            threadListFragment.setArguments(bundle);
            // The cast below needs the adapter's Context to be a MainActivity; any other Context
            // throws ClassCastException on tap.
            if (fragment != null) {
                fragment.dismiss();
            }
            ((MainActivity) mContext).navigateTo(threadListFragment, false);
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of a NullPointerException.
        return mList == null ? 0 : mList.size();
    }


    @Override
    public long getItemId(int position) {
        // Ids follow positions, so an item that moves to another position also gets a new id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView reuses a
        // holder only for the same position.
        return position;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView ifcIV1;
        TextView ifcTV1;
        ConstraintLayout ifcLL1;

        /**
         * Each view is looked up once per holder, not on every bind.
         */
        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            ifcIV1 = itemView.findViewById(R.id.ifcIV1);
            ifcTV1 = itemView.findViewById(R.id.ifcTV1);
            ifcLL1 = itemView.findViewById(R.id.ifcLL1);
        }
    }

}
