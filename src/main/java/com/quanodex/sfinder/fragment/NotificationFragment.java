/*
 * Shows the signed-in user's notifications in a vertical list. When the view is created, it sets
 * up the list and an empty-state layout, logs a view event to Firebase Analytics and starts the
 * NotificationList service with the stored user id and token. The service answers with a local
 * broadcast, which the receiver gets only between onResume and onPause. Depending on the result,
 * the receiver fills the adapter and chooses which layout is visible, sends the user back to
 * StartActivity, or shows a toast. Two public methods open another screen for a given user id.
 */
package com.quanodex.sfinder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.activity.RoomGatewayActivity;
import com.quanodex.sfinder.adapter.NotificationRecycleAdapter;
import com.quanodex.sfinder.modules.profile.ProfileActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.notification.NotificationList;
import dw.notification.model.NotificationResponse;
import dw.util.Storage;

public class NotificationFragment extends Fragment {

    private Context context;
    private Storage storage;

    private RecyclerView rv_notifications;
    private NotificationRecycleAdapter notificationRecycleAdapter;
    private RelativeLayout rlay_empty;

    /**
     * Handles the "smapiservice.notificationlist" broadcast, which carries a NotificationResponse
     * under the "response" extra.
     */
    private final BroadcastReceiver notificationListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any NullPointerException raised inside, such as from a missing response extra, ends
            // handling without changing the screen.
            try {
                NotificationResponse notificationResponse = (NotificationResponse) intent.getSerializableExtra("response");
                // Error code 0 is the only case in which the list is used.
                if (notificationResponse.getMsg().getError_code() == 0) {

                    notificationRecycleAdapter.setData(notificationResponse.getNotificationList());
                    notificationRecycleAdapter.notifyDataSetChanged();
                    // An empty list hides the RecyclerView and shows rlay_empty. Both branches set
                    // both visibilities, so exactly one of the two is shown.
                    if (notificationResponse.getNotificationList().size() == 0) {
                        rlay_empty.setVisibility(View.VISIBLE);
                        rv_notifications.setVisibility(View.GONE);
                    } else {
                        rlay_empty.setVisibility(View.GONE);
                        rv_notifications.setVisibility(View.VISIBLE);
                    }

                } else if (notificationResponse.getMsg().getError_code() == 1) {
                    // Code 1 acts only when iextra is 500: it opens StartActivity in a new,
                    // cleared task and finishes the host activity. Other iextra values are
                    // ignored.
                    if (notificationResponse.getMsg().getIextra() == 500) {
                        Intent startActivity = new Intent(context, StartActivity.class);
                        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(startActivity);
                        getActivity().finish();
                    }
                } else if (notificationResponse.getMsg().getError_code() == 2) {
                    // Code 2 shows a toast; any other code leaves the screen unchanged.
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.notification_layout, container, false);
        // The application context is kept for the services, the broadcast manager and the adapter.
        context = getActivity().getApplicationContext();
        storage = new Storage(context);

        rv_notifications = root.findViewById(R.id.rv_notifications);
        // The adapter is given this fragment, which exposes the two public start methods.
        notificationRecycleAdapter = new NotificationRecycleAdapter(context, this);
        rv_notifications.setAdapter(notificationRecycleAdapter);
        RecyclerView.LayoutManager notificationsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_notifications.setLayoutManager(notificationsLayoutManager);

        rlay_empty = root.findViewById(R.id.rlay_empty);

        // The request is sent once per view creation. Its reply reaches the receiver only after
        // onResume has registered it.
        startNotificationListService();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "view");
        mFirebaseAnalytics.logEvent("ViewNotifications", bundle);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This action string must match the action the NotificationList service broadcasts.
        LocalBroadcastManager.getInstance(context).registerReceiver(notificationListReceiver, new IntentFilter("smapiservice.notificationlist"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(notificationListReceiver);
        super.onPause();
    }

    /*
     *  API service
     */
    private void startNotificationListService() {
        Intent notificationlist = new Intent(context, NotificationList.class);
        // The user id is stored as an int, with 0 when absent, and is sent as a string. The token
        // defaults to an empty string.
        notificationlist.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        notificationlist.putExtra("token", storage.getString("profileToken", ""));
        context.startService(notificationlist);

    }

    /*
     *  Room Gateway Activity start
     */
    public void startRoomGatewayActivity(int user_id) {
        // Opens RoomGatewayActivity for the given user id, passed in the "user_id" extra.
        Intent roomgateway = new Intent(context, RoomGatewayActivity.class);
        roomgateway.putExtra("user_id", user_id);
        startActivity(roomgateway);
    }

    /*
     *  Profile Activity start
     */
    public void startProfileActivity(int user_id) {
        // Opens ProfileActivity for the given user id, passed in the "user_id" extra.
        Intent profile = new Intent(context, ProfileActivity.class);
        profile.putExtra("user_id", user_id);
        startActivity(profile);
    }
}
