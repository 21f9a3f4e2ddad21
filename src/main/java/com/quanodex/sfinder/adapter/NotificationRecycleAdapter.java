/*
 * Lists notifications as RecyclerView rows, each with a type icon, the sender's name, a yyyy-MM-dd
 * date and a rounded avatar loaded through Picasso. The numeric notification type drives both the
 * icon and where a tap leads. Type 1 gets the messages icon and opens the room gateway; type 2
 * gets the like icon and opens the sender's profile. Both go through the hosting fragment with the
 * sender's user id. setData replaces the list and creates the calendar, so it has to be called
 * before any row is bound.
 */
package com.quanodex.sfinder.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.fragment.NotificationFragment;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import dw.notification.model.NotificationData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class NotificationRecycleAdapter extends RecyclerView.Adapter {
    private List<NotificationData> notifications = new ArrayList<>();
    private final Context context;
    private final NotificationFragment fragment;
    /**
     * Reused for every row's date; it stays null until setData runs.
     */
    private Calendar calendar;

    public NotificationRecycleAdapter(Context context, NotificationFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public void setData(List<NotificationData> notifications) {
        this.notifications = notifications;
        calendar = Calendar.getInstance(Locale.getDefault());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.c_notificationrow, parent, false);
        return new MainViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MainViewHolder mainViewHolder = (MainViewHolder) holder;
        // The index captured at bind time is the one the click listener reads later.
        final int adapterposition = holder.getAdapterPosition();
        // A type other than 1 or 2 leaves the icon view untouched, so a recycled holder keeps
        // whatever icon it showed before.
        if (notifications.get(adapterposition).getNotification_type() == 1) {
            mainViewHolder.iv_notification_type.setImageResource(R.drawable.ic_action_messages);
        } else if (notifications.get(adapterposition).getNotification_type() == 2) {
            mainViewHolder.iv_notification_type.setImageResource(R.drawable.ic_action_like);
        }
        mainViewHolder.tv_user_name.setText(String.format("%s", notifications.get(adapterposition).getUser_name()));
        // The timestamp is in seconds; e.g. 1,600,000,000 times 1000L gives 1,600,000,000,000 ms,
        // kept in long arithmetic.
        calendar.setTimeInMillis(notifications.get(adapterposition).getNotification_timestamp() * 1000L);
        mainViewHolder.tv_notification_date.setText(DateFormat.format("yyyy-MM-dd", calendar).toString());

        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(2)
                .cornerRadiusDp(55)
                .oval(false)
                .build();
        // An empty photo string shows the local account circle; otherwise that drawable stands in
        // as placeholder while the URL downloads.
        if (notifications.get(adapterposition).getUser_photo().equals("")) {
            Picasso.with(context).load(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(mainViewHolder.iv_user_image);
        } else {
            Picasso.with(context).load(notifications.get(adapterposition).getUser_photo()).placeholder(R.drawable.accountcircle).fit().centerCrop().transform(transformation).into(mainViewHolder.iv_user_image);
        }

        mainViewHolder.rlay_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Types other than 1 and 2 make the tap do nothing.
                if (notifications.get(adapterposition).getNotification_type() == 1) {
                    fragment.startRoomGatewayActivity(notifications.get(adapterposition).getSender_user_id());
                } else if (notifications.get(adapterposition).getNotification_type() == 2) {
                    fragment.startProfileActivity(notifications.get(adapterposition).getSender_user_id());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    /**
     * Looks up the five row views once per holder, so binding does not search the view hierarchy
     * again.
     */
    public static class MainViewHolder extends RecyclerView.ViewHolder {
        final RelativeLayout rlay_box;
        final ImageView iv_notification_type;
        final ImageView iv_user_image;
        final TextView tv_user_name;
        final TextView tv_notification_date;

        MainViewHolder(View view) {
            super(view);
            rlay_box = view.findViewById(R.id.rlay_box);
            iv_notification_type = view.findViewById(R.id.iv_notification_type);
            iv_user_image = view.findViewById(R.id.iv_user_image);
            tv_user_name = view.findViewById(R.id.tv_user_name);
            tv_notification_date = view.findViewById(R.id.tv_notification_date);
        }
    }
}
