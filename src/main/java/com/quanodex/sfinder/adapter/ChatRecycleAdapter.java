/*
 * Turns a list of chat messages into RecyclerView rows. Each message uses one of two row layouts,
 * chosen by whether its sender id matches the stored profile user id. getItemViewType picks the
 * type for each position, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder fills in the name, the message text and a rounded avatar loaded through
 * Picasso. Only left rows react to taps; a tap passes the sender's id and the chat type to the
 * hosting activity to open a profile. setData swaps the list without notifying the adapter, so a
 * refresh has to be triggered separately.
 */
package com.quanodex.sfinder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.core.SinglemapChatActivity;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.chat.model.MessageData;
import dw.util.Storage;

import java.util.ArrayList;
import java.util.List;

public class ChatRecycleAdapter extends RecyclerView.Adapter {
    private final static int TYPE_LEFT = 0;
    private final static int TYPE_RIGHT = 1;
    /**
     * Passed unchanged to the activity when a left row is tapped, together with the sender's user
     * id.
     */
    private final String chatType;
    private final Context context;
    /**
     * Stored values read for the current user's id on every view-type lookup and for the gender on
     * every left-row tap.
     */
    private final Storage storage;
    private final SinglemapChatActivity activity;
    /**
     * Starts as an empty list so getItemCount returns 0 before setData is first called.
     */
    private List<MessageData> messages = new ArrayList<>();

    public ChatRecycleAdapter(Context context, SinglemapChatActivity activity, String chatType) {
        this.context = context;
        this.storage = new Storage(context);
        this.activity = activity;
        this.chatType = chatType;
    }

    public void setData(List<MessageData> messages) {
        this.messages = messages;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            // The default label shares the left branch, so an unexpected view type still gets the
            // left layout and holder is always assigned before the return.
            default:
            case TYPE_LEFT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_chatleftrow, parent, false);
                holder = new LeftViewHolder(view);
                break;
            case TYPE_RIGHT:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_chatrightrow, parent, false);
                holder = new RightViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The position is captured once here and reused by the click listener, so a tap reads
        // whichever message sat at this index when the row was bound.
        final int adapterposition = holder.getAdapterPosition();
        // Rounded avatar with a 2dp white border and a 55dp corner radius, built again on every
        // bind.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(55)
                .oval(false)
                .build();
        switch (holder.getItemViewType()) {
            case TYPE_LEFT:
                LeftViewHolder leftholder = (LeftViewHolder) holder;
                leftholder.rlay_messagebox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping a sender whose gender equals the stored gender (2 when none is
                        // stored) does nothing; any other gender opens the profile screen.
                        if (messages.get(adapterposition).getUser_gender() == storage.getInt("gender", 2)) {
                            return;
                        } else {
                            activity.startProfileActivity(messages.get(adapterposition).getUser_id(), chatType);
                        }
                    }
                });
                leftholder.tv_user_name.setText(messages.get(adapterposition).getUser_name());
                leftholder.tv_chat_message.setText(messages.get(adapterposition).getChat_message());
                // An empty photo string loads the bundled account circle. A non-empty one is
                // loaded as a URL, with that drawable shown as placeholder until the download
                // finishes.
                if (messages.get(adapterposition).getUser_photo().equals("")) {
                    Picasso.with(context).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(leftholder.iv_chat_user_image);
                } else {
                    Picasso.with(context).load(messages.get(adapterposition).getUser_photo()).placeholder(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(leftholder.iv_chat_user_image);
                }
                break;
            case TYPE_RIGHT:
                RightViewHolder rightholder = (RightViewHolder) holder;
                rightholder.tv_user_name.setText(messages.get(adapterposition).getUser_name());
                rightholder.tv_chat_message.setText(messages.get(adapterposition).getChat_message());
                if (messages.get(adapterposition).getUser_photo().equals("")) {
                    Picasso.with(context).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(rightholder.iv_chat_user_image);
                } else {
                    // Unlike left rows, no placeholder drawable is requested for this download.
                    Picasso.with(context).load(messages.get(adapterposition).getUser_photo()).fit().centerCrop().transform(transformation).into(rightholder.iv_chat_user_image);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_LEFT;
        // Example: with profileUserId stored as 42, a message from user 42 gets TYPE_RIGHT and one
        // from user 7 gets TYPE_LEFT; if nothing is stored, the default 0 is compared instead.
        if (messages.get(position).getUser_id() == storage.getInt("profileUserId", 0)) {
            viewType = TYPE_RIGHT;
        }
        return viewType;
    }


    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class LeftViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout rlay_messagebox;
        final ImageView iv_chat_user_image;
        final TextView tv_user_name;
        final TextView tv_chat_message;

        LeftViewHolder(View view) {
            super(view);
            rlay_messagebox = view.findViewById(R.id.rlay_messagebox);
            iv_chat_user_image = view.findViewById(R.id.iv_chat_user_image);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_chat_message = view.findViewById(R.id.tv_chat_message);
        }
    }

    /**
     * Right rows hold no message box view, so they get no click handling.
     */
    public static class RightViewHolder extends RecyclerView.ViewHolder {
        final ImageView iv_chat_user_image;
        final TextView tv_user_name;
        final TextView tv_chat_message;

        RightViewHolder(View view) {
            super(view);

            iv_chat_user_image = view.findViewById(R.id.iv_chat_user_image);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_chat_message = view.findViewById(R.id.tv_chat_message);
        }
    }
}
