/*
 * Shows a list of image thumbnails inside a dialog; tapping one hands its URL to the owning
 * NewTopicChildFragment1 and closes the dialog. Each image is loaded with Glide, first as a
 * tenth-size preview and then in full, center-cropped.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.ImageModel;
import com.dalvavik.aptdlearninghub.ui.fragments.NewTopicChildFragment1;

import java.util.List;

public class ImageRVAdapter extends RecyclerView.Adapter<ImageRVAdapter.ImageViewHolder> {

    private List<ImageModel> mImages;
    private Context mContext;
    private int mResourceID;
    private AlertDialog dialog;
    private NewTopicChildFragment1 fragment;

    public ImageRVAdapter(Context mContext, int mResourceID, List<ImageModel> mImages, AlertDialog dialog, NewTopicChildFragment1 fragment){
        this.mImages = mImages;
        this.mResourceID = mResourceID;
        this.mContext = mContext;
        this.dialog = dialog;
        this.fragment = fragment;
        // Stable ids let RecyclerView match items across updates; here the id is just the
        // position.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(mResourceID, parent, false);
        ImageViewHolder holder = new ImageViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        ImageModel model = mImages.get(position);
        RequestOptions options = new RequestOptions();
        options.centerCrop();
        Glide
                .with(mContext)
                .load(model.getImageURL())
                .thumbnail(0.1f)
                .apply(options)
                .into(holder.imageIV);
        // The listener is set again on every bind, so a reused view always sends the URL of its
        // current item.
        holder.imageIV.setOnClickListener(view -> {
            fragment.loadImage(model.getImageURL());
            dialog.dismiss();
        });

    }

    @Override
    public int getItemCount() {
        return mImages.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so an item's id changes if items are inserted or removed before
        // it.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position
        // and never shared with another row.
        return position;
    }

    class ImageViewHolder extends RecyclerView.ViewHolder {
        ImageView imageIV;
        public ImageViewHolder(View itemView){
            super(itemView);
            imageIV =itemView.findViewById(R.id.imageIV);
        }
    }
}
