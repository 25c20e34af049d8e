/*
 * Lists a user's conversations: each row shows the other participant's avatar and full name plus
 * one counter, and a tap opens a ConversationMessageFragment through the hosting MainActivity. The
 * constructor's id is matched against the conversation's two user ids to decide which of the two
 * counters the row shows. The conversation id, image URL and name are handed to the message screen
 * as fragment arguments.
 */
package com.dalvavik.aptdlearninghub.ui.adapters;

import android.content.Context;
import android.os.Bundle;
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
import com.dalvavik.aptdlearninghub.model.ConversationModel;
import com.dalvavik.aptdlearninghub.ui.activities.MainActivity;
import com.dalvavik.aptdlearninghub.ui.fragments.ConversationMessageFragment;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ConversationRVAdapter extends RecyclerView.Adapter<ConversationRVAdapter.ConversationViewHolder> {
    private Context mContext;
    private int mResourceID;
    private List<ConversationModel> mList;
    /**
     * The viewing user's id, compared with getUserOne and getUserTwo on every bind.
     */
    private String userID;

    public ConversationRVAdapter(Context context, int itemResource, List<ConversationModel> list, String id) {
        mContext = context;
        mResourceID = itemResource;
        mList = list;
        userID = id;
        // Stable ids are on, with positions used as ids.
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public ConversationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(mResourceID, parent, false);
        return new ConversationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ConversationViewHolder holder, int position) {
        ConversationModel dataItem = mList.get(position);
        Glide
                .with(mContext)
                .load(dataItem.getImageURL())
                .into(holder.pm2CIV1);

        // Both counters are turned into text up front, for example a count of 4 becomes "4".
        String counterUserTwoText = String.valueOf(dataItem.getCounterUserTwo());
        String counterUserOneText = String.valueOf(dataItem.getCounterUserOne());
        String fullName = dataItem.getFirstName() + " " + dataItem.getLastName();

        // Show the counter that belongs to the other participant
        if (dataItem.getUserOne().equals(userID)) {
            // When the viewer is user one, user two's counter is shown, for instance 4; if the id
            // matches neither user, this text is left as it was.
            holder.pm2TV2.setText(counterUserTwoText);
        } else if (dataItem.getUserTwo().equals(userID)) {
            holder.pm2TV2.setText(counterUserOneText);
        }
        // The full name is built once and used both for this label and as the "NAME" argument
        // below.
        holder.pm2TV1.setText(fullName);

        // The listener captures this row's dataItem and fullName, and the cast on the navigation
        // line needs mContext to be a MainActivity.
        holder.pm2RL2.setOnClickListener(view -> {
            ConversationMessageFragment messageFragment = new ConversationMessageFragment();
            Bundle bundle = new Bundle();
            // Passes the conversation id, image URL and name under "CONVERSATION", "IMAGE" and
            // "NAME".
            bundle.putString("CONVERSATION", dataItem.getConversationID());
            bundle.putString("IMAGE", dataItem.getImageURL());
            bundle.putString("NAME", fullName);
            messageFragment.setArguments(bundle);

            ((MainActivity) mContext).navigateTo(messageFragment, false);
        });
    }

    @Override
    public int getItemCount() {
        Log.i("CHECK", "mList.size(): " + (mList == null ? 0 : mList.size()));
        // A null list yields zero rows.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, limiting holder reuse to the
        // same position.
        return position;
    }

    class ConversationViewHolder extends RecyclerView.ViewHolder {
        private CircleImageView pm2CIV1;
        private TextView pm2TV1, pm2TV2;
        private RelativeLayout pm2RL2;

        /**
         * Finds the avatar, name, counter and clickable container once per holder.
         */
        ConversationViewHolder(@NonNull View itemView) {
            super(itemView);

            pm2CIV1 = itemView.findViewById(R.id.pm2CIV1);
            pm2TV1 = itemView.findViewById(R.id.pm2TV1);
            pm2TV2 = itemView.findViewById(R.id.pm2TV2);
            pm2RL2 = itemView.findViewById(R.id.pm2RL2);
        }
    }
}
