/*
 * Shows chat rooms as RecyclerView rows with the partner's name, the last-message date and a
 * rounded avatar, and keeps a multi-selection of rows keyed by position. A tap passes the room's
 * partner id to the hosting fragment, while a long press reports the row position to the fragment.
 * toggleSelection, getSelectedIds, getSelectedCount and removeSelection expose and change the
 * selection state. Selected rows are marked by tinting the name with the accent colour on the next
 * bind. setData must run before any binding, because it also creates the calendar used for date
 * formatting.
 */
package com.quanodex.sfinder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.fragment.ChatRoomsFragment;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.chat.model.RoomData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class ChatRoomsRecycleAdapter extends RecyclerView.Adapter {
    private List<RoomData> rooms = new ArrayList<>();
    private final Context context;
    private final ChatRoomsFragment fragment;
    /**
     * A single Calendar reused for every row; it is created in setData and stays null until then.
     */
    private Calendar calendar;
    /**
     * Holds only true entries keyed by adapter position, because deselecting deletes the key;
     * size() therefore equals the number of selected rows.
     */
    private SparseBooleanArray mSelectedItemsIds;


    public ChatRoomsRecycleAdapter(Context context, ChatRoomsFragment fragment) {
        this.context = context;
        this.fragment = fragment;
        mSelectedItemsIds = new SparseBooleanArray();
    }

    public void setData(List<RoomData> rooms) {
        this.rooms = rooms;
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_roomlistrow, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        MainViewHolder mainViewHolder = (MainViewHolder) holder;

        final int adapterposition = holder.getAdapterPosition();
        mainViewHolder.tv_user_name.setText(String.format("%s", rooms.get(adapterposition).getUser_name()));
        // The room time is in seconds. Multiplying by the long literal 1000L gives milliseconds
        // without int overflow, e.g. 1,500,000,000 s becomes 1,500,000,000,000 ms, which is then
        // formatted as yyyy-MM-dd.
        calendar.setTimeInMillis(rooms.get(adapterposition).getRoom_last_message() * 1000L);
        mainViewHolder.tv_room_last_message.setText(DateFormat.format("yyyy-MM-dd", calendar).toString());
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(55)
                .oval(false)
                .build();
        if (rooms.get(adapterposition).getUser_photo().equals("")) {
            Picasso.with(context).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(mainViewHolder.iv_user_image);
        } else {
            Picasso.with(context).load(rooms.get(adapterposition).getUser_photo()).placeholder(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(mainViewHolder.iv_user_image);
        }

        mainViewHolder.rlay_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragment.startChatRoomGatewayActivity(rooms.get(adapterposition).getPartner_id());
            }
        });
        mainViewHolder.rlay_box.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Returning true consumes the long press, so the regular click listener does not
                // also fire.
                fragment.onListItemSelect(adapterposition);
                return true;
            }
        });
        // A missing key reads as false, so unselected rows fall back to white text.
        if (mSelectedItemsIds.get(adapterposition)) {
            mainViewHolder.tv_user_name.setTextColor(ContextCompat.getColor(context, R.color.colorAccent));
        } else {
            mainViewHolder.tv_user_name.setTextColor(ContextCompat.getColor(context, R.color.white));
        }
    }

    @Override
    public int getItemCount() {
        return rooms.size();
    }

    public RoomData getItem(int position) {
        return rooms.get(position);
    }

    public void toggleSelection(int position) {
        // Flips the stored flag: an unselected position is added and a selected one is removed.
        selectView(position, !mSelectedItemsIds.get(position));
    }

    public void removeSelection() {
        // Replacing the array rather than clearing it means a reference returned earlier by
        // getSelectedIds keeps its old entries.
        mSelectedItemsIds = new SparseBooleanArray();
        notifyDataSetChanged();
    }

    private void selectView(int position, boolean value) {
        if (value) {
            mSelectedItemsIds.put(position, value);
        } else {
            mSelectedItemsIds.delete(position);
        }
        // A full refresh redraws every row so the name colours match the new selection.
        notifyDataSetChanged();
    }

    public int getSelectedCount() {
        return mSelectedItemsIds.size();
    }

    public SparseBooleanArray getSelectedIds() {
        // Returns the live array rather than a copy, so later toggles show through it until
        // removeSelection swaps in a new one.
        return mSelectedItemsIds;
    }

    public void remove(RoomData room) {
        // List.remove(Object) drops the first equal element and leaves the list as it is if none
        // matches; a full refresh follows either way.
        rooms.remove(room);
        notifyDataSetChanged();
    }

    public static class MainViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout rlay_box;
        final ImageView iv_user_image;
        final TextView tv_user_name;
        final TextView tv_room_last_message;

        MainViewHolder(View view) {
            super(view);
            rlay_box = view.findViewById(R.id.rlay_box);
            iv_user_image = view.findViewById(R.id.iv_user_image);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_room_last_message = view.findViewById(R.id.tv_room_last_message);
        }
    }
}
