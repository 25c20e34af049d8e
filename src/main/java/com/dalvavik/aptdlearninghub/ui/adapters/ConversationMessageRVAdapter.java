/*
 * Shows the messages of one conversation as chat rows. Each row layout has two containers, and the
 * message's user id is compared with the id passed to the constructor: a match fills cmTV1 and
 * shows only cmRL1, any other id fills cmTV2 and shows only cmRL2. The message list is read
 * directly on each bind and count.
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

import com.dalvavik.aptdlearninghub.R;
import com.dalvavik.aptdlearninghub.model.ConversationMessageModel;

import java.util.List;

public class ConversationMessageRVAdapter extends RecyclerView.Adapter<ConversationMessageRVAdapter.ConversationMessageViewHolder> {
    private Context mContext;
    private int mResourceID;
    private List<ConversationMessageModel> mList;
    /**
     * Id of the user the messages are compared against in onBindViewHolder; case is ignored in
     * that comparison.
     */
    private String mID;

    public ConversationMessageRVAdapter(Context context, int itemResource, List<ConversationMessageModel> list, String id) {
        mContext = context;
        mResourceID = itemResource;
        mList = list;
        mID = id;
    }

    @NonNull
    @Override
    public ConversationMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceID, parent, false);
        return new ConversationMessageViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationMessageViewHolder holder, int position) {
        ConversationMessageModel dataItem = mList.get(position);
        Log.i("CHECK", "mID:" + mID);
        Log.i("CHECK", "dataItem.getUser_id:" + dataItem.getUser_id());

        // Calls equalsIgnoreCase on the message's user id, so a null user id throws
        // NullPointerException; "ABC" and "abc" count as the same user.
        if (dataItem.getUser_id().equalsIgnoreCase(mID)) {
            // Each branch sets both containers' visibility so a reused holder never shows the
            // other side's container from an earlier bind.
            holder.cmRL1.setVisibility(View.VISIBLE);
            holder.cmTV1.setText(dataItem.getMessage());
            holder.cmRL2.setVisibility(View.GONE);
            Log.i("CHECK", "userID is equal");
        } else {
            holder.cmRL2.setVisibility(View.VISIBLE);
            holder.cmTV2.setText(dataItem.getMessage());
            holder.cmRL1.setVisibility(View.GONE);
            Log.i("CHECK", "userID is NOT equal");
        }
    }

    @Override
    public int getItemCount() {
        Log.i("CHECK", "mList.size(): " + (mList == null ? 0 : mList.size()));
        // A null list is reported as zero messages.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is reused only for the same position.
        return position;
    }

    class ConversationMessageViewHolder extends RecyclerView.ViewHolder {
        private TextView cmTV1, cmTV2;
        private RelativeLayout cmRL1, cmRL2;

        /**
         * Holds both sides' text and container views, since which side is visible is decided per
         * bind.
         */
        ConversationMessageViewHolder(@NonNull View itemView) {
            super(itemView);

            cmTV1 = itemView.findViewById(R.id.cmTV1);
            cmTV2 = itemView.findViewById(R.id.cmTV2);
            cmRL1 = itemView.findViewById(R.id.cmRL1);
            cmRL2 = itemView.findViewById(R.id.cmRL2);
        }
    }
}
