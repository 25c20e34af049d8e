/*
 * Shows category tiles in a RecyclerView, each with a centre-cropped image that fades in and the
 * category name. Image loads go through a Glide RequestManager given by the caller, with one
 * RequestOptions built in the constructor and used for every bind. Tapping a tile opens a
 * ThreadListFragment through the hosting MainActivity, passing the model, its id and its name as
 * arguments.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.CategoryModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.ThreadListFragment;

import java.util.List;

public class CategoryRVAdapter extends RecyclerView.Adapter<CategoryRVAdapter.CategoryViewHolder> {
    private Context mContext;
    private int mResourceID, mFrameID;
    private List<CategoryModel> modelList;
    RequestOptions options;
    /**
     * Supplied by the caller and used for all image loads instead of calling Glide.with per bind.
     */
    private RequestManager glide;

    public CategoryRVAdapter(Context context, int itemResource, List<CategoryModel> modelList, RequestManager glide) {
        mContext = context;
        mResourceID = itemResource;
        this.modelList = modelList;
        this.glide = glide;
        // Configured once with centerCrop and applied to every image load in onBindViewHolder.
        options = new RequestOptions();
        options.centerCrop();
        // Stable ids are on, and getItemId returns the position, so a row's id changes if it
        // moves.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceID, parent, false);
        return new CategoryViewHolder(view);
    }

    @SuppressLint("NewApi")
    @Override
    public void onBindViewHolder(@NonNull CategoryViewHolder holder, int pos) {
        CategoryModel model = modelList.get(pos);

        // The crossfade blends the loaded image in instead of swapping it abruptly.
        glide.load(model.getImageURL())
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.categoryItemIV1);

        holder.categoryItemTV1.setText(model.getName());

        holder.categoryItemRL1.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // Besides the model under "CAT" and its id under "CATID", the name goes under
            // "CATTITLE" for the receiving fragment.
            bundle.putSerializable("CAT", model);
            bundle.putString("CATID", model.getCategoryID());
            bundle.putString("CATTITLE", model.getName());
            ThreadListFragment threadListFragment = new ThreadListFragment();

            // navigateTo needs mContext to be a MainActivity; any other Context throws
            // ClassCastException when a tile is tapped.
            threadListFragment.setArguments(bundle);
            ((MainActivity) mContext).navigateTo(threadListFragment, false);
        });
    }

    @Override
    public int getItemCount() {
        // There is no null check here, so modelList must be non-null or the RecyclerView throws a
        // NullPointerException.
        return modelList.size();
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so holders are reused only for the same position.
        return position;
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {
        ImageView categoryItemIV1;
        TextView categoryItemTV1;
        RelativeLayout categoryItemRL1;

        /**
         * Looks up the image, title and clickable container once per holder.
         */
        CategoryViewHolder(@NonNull View itemView) {
            super(itemView);

            categoryItemIV1 = itemView.findViewById(R.id.categoryItemIV1);
            categoryItemTV1 = itemView.findViewById(R.id.categoryItemTV1);
            categoryItemRL1 = itemView.findViewById(R.id.categoryItemRL1);
        }
    }
}
