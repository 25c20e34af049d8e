/*
 * Adapter for a list of message rows, inflating the given layout and looking up each row's views
 * once. A null list is treated as empty. Binding resolves the drawable resource whose name equals
 * the message's name.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.MessageModel;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class MessageRecyclerViewAdapter  extends RecyclerView.Adapter<MessageRecyclerViewAdapter.MessageViewHolder> {

    private Context mContext;
    private int mResourceID;
    private List<MessageModel> mList;


    public MessageRecyclerViewAdapter(Context mContext, int mResourceID, List<MessageModel> mList) {
        this.mContext = mContext;
        this.mResourceID = mResourceID;
        this.mList = mList;
    }

    @NonNull
    @Override
    public MessageRecyclerViewAdapter.MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflates with the parent's context, so the row takes the parent's theme.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(mResourceID, viewGroup, false);
        return new MessageRecyclerViewAdapter.MessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MessageRecyclerViewAdapter.MessageViewHolder holder, int position) {
        String img = mList.get(position).getName();
        // getIdentifier returns 0 when no drawable of that name exists in this package.
        int image = mContext.getResources().getIdentifier(img, "drawable", mContext.getPackageName());

    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the list can be left unset without a crash.
        return mList == null ? 0 : mList.size();
    }

    /**
     * Caches the row's image and text views when the holder is created.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {

        CircleImageView messageIV1;
        ImageView messageIV2;
        TextView messageTV1, messageTV2, messageTV3;

        public MessageViewHolder(View itemView) {
            super(itemView);
            messageIV1 = itemView.findViewById(R.id.messageIV1);
            messageIV2 = itemView.findViewById(R.id.messageIV2);
            messageTV1 = itemView.findViewById(R.id.messageTV1);
            messageTV2 = itemView.findViewById(R.id.messageTV2);
            messageTV3 = itemView.findViewById(R.id.messageTV3);
        }
    }
}
