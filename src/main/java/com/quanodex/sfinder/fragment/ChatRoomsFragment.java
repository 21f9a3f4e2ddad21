/*
 * Lists the signed-in user's chat rooms and lets the user delete some of them. Requests go out as
 * started services (RoomList, DeleteRooms) carrying the stored user id and token, and their
 * replies come back as local broadcasts that the two receivers handle only while the fragment is
 * resumed. The adapter holds the rooms and the selection. onListItemSelect keeps a support action
 * mode in step with that selection, and its delete item copies the selected rows into deletedRooms
 * before sending, so the reply handler knows which rows to take out. showEmptyIfNoRooms swaps the
 * list for the empty view after each change to the rows.
 */
package com.quanodex.sfinder.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.activity.RoomGatewayActivity;
import com.quanodex.sfinder.adapter.ChatRoomsRecycleAdapter;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.chat.DeleteRooms;
import dw.chat.RoomList;
import dw.chat.model.RoomData;
import dw.chat.model.RoomListResponse;
import dw.msg.MsgResponse;
import dw.util.Storage;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's chat rooms. A tap opens the room through RoomGatewayActivity; a long press selects
 * rooms, and the action mode's delete item removes the selected ones through DeleteRooms, which
 * gets their names in one string, separated by commas.
 */
public class ChatRoomsFragment extends Fragment {

    /**
     * The application context, set in onCreateView; every service start, broadcast registration
     * and toast uses it, so onResume and onPause rely on onCreateView having run first.
     */
    private Context context;
    private Storage storage;

    private RecyclerView rv_chatrooms;
    private ChatRoomsRecycleAdapter chatRoomsRecycleAdapter;
    private RelativeLayout rlay_empty;

    private ActionMode actionMode;
    /**
     * The rooms sent in the last delete request; they leave the list when the server confirms it.
     */
    private List<RoomData> deletedRooms = new ArrayList<>();

    /**
     * Handles the RoomList reply. Error code 0 replaces the adapter's rooms with the returned
     * list. Code 1 with extra 500 goes back to StartActivity, and any other code 1 shows nothing.
     * Code 2 shows the communication-error toast.
     */
    private final BroadcastReceiver roomListReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                RoomListResponse roomListResponse = (RoomListResponse) intent.getSerializableExtra("response");
                if (roomListResponse.getMsg().getError_code() == 0) {
                    chatRoomsRecycleAdapter.setData(roomListResponse.getRoomList());
                    chatRoomsRecycleAdapter.notifyDataSetChanged();
                    showEmptyIfNoRooms();
                } else if (roomListResponse.getMsg().getError_code() == 1) {
                    if (roomListResponse.getMsg().getIextra() == 500) {
                        navigateToStart();
                    }
                } else if (roomListResponse.getMsg().getError_code() == 2) {
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    /**
     * Handles the DeleteRooms reply. Only on error code 0 are the rooms in deletedRooms taken out
     * of the adapter one by one. The list is then replaced with an empty one, so a later reply
     * cannot remove them again, and a DeleteChatRooms analytics event is logged. On any other code
     * the rows stay, while their selection was already cleared when the action mode closed.
     */
    private final BroadcastReceiver deleteRoomsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                MsgResponse msgResponse = (MsgResponse) intent.getSerializableExtra("response");
                if (msgResponse.getMsg().getError_code() == 0) {
                    for (RoomData room : deletedRooms) {
                        chatRoomsRecycleAdapter.remove(room);
                    }
                    deletedRooms = new ArrayList<>();
                    showEmptyIfNoRooms();

                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "action");
                    mFirebaseAnalytics.logEvent("DeleteChatRooms", bundle);
                } else if (msgResponse.getMsg().getError_code() == 1) {
                    if (msgResponse.getMsg().getIextra() == 500) {
                        navigateToStart();
                    } else {
                        Toast.makeText(context, getResources().getString(R.string.muvelet_vegrehajtasa_nem_sikerult), Toast.LENGTH_SHORT).show();
                    }
                } else if (msgResponse.getMsg().getError_code() == 2) {
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException ex) {
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.chatrooms_layout, container, false);
        context = getActivity().getApplicationContext();
        storage = new Storage(context);

        rv_chatrooms = root.findViewById(R.id.rv_chatrooms);
        // The adapter is given this fragment, whose public onListItemSelect and
        // startChatRoomGatewayActivity are the entry points for row presses.
        chatRoomsRecycleAdapter = new ChatRoomsRecycleAdapter(context, this);
        rv_chatrooms.setAdapter(chatRoomsRecycleAdapter);
        RecyclerView.LayoutManager chatroomsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        rv_chatrooms.setLayoutManager(chatroomsLayoutManager);

        rlay_empty = root.findViewById(R.id.rlay_empty);

        // As in NotificationFragment, the reply is received by the receiver registered in onResume.
        startRoomListService();

        // Logged once per view creation, not on every resume.
        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type", "view");
        mFirebaseAnalytics.logEvent("ViewChatRooms", bundle);

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so a reply broadcast while paused is not handled. Because
        // onResume itself does not ask for the rooms, the list then stays as it was until the view
        // is created again.
        LocalBroadcastManager.getInstance(context).registerReceiver(roomListReceiver, new IntentFilter("smapiservice.chatroomlist"));
        LocalBroadcastManager.getInstance(context).registerReceiver(deleteRoomsReceiver, new IntentFilter("smapiservice.chatdeleterooms"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(roomListReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteRoomsReceiver);
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The action mode belongs to the activity's toolbar; it must not outlive this screen.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onDestroyView();
    }

    /**
     * Called after every change to the adapter's rows so that exactly one of the empty view and
     * the list is visible. For example, deleting the last 2 of 2 rooms leaves getItemCount at 0
     * and shows rlay_empty.
     */
    private void showEmptyIfNoRooms() {
        if (chatRoomsRecycleAdapter.getItemCount() == 0) {
            rlay_empty.setVisibility(View.VISIBLE);
            rv_chatrooms.setVisibility(View.GONE);
        } else {
            rlay_empty.setVisibility(View.GONE);
            rv_chatrooms.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Used for error code 1 with extra 500. NEW_TASK together with CLEAR_TASK starts StartActivity
     * in a fresh task and drops every screen behind it, and the host activity is finished as well.
     */
    private void navigateToStart() {
        Intent startActivity = new Intent(context, StartActivity.class);
        startActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startActivity);
        getActivity().finish();
    }

    /*
     *  Selection (long press on a row)
     */
    public void onListItemSelect(int position) {
        // toggleSelection flips one row, and the action mode then follows the count. It opens at
        // the first selected row, is finished when the last one is unselected, and its title shows
        // the count. For example, selecting rows 3 and then 5 gives a count of 2 and a title
        // formatted with 2.
        chatRoomsRecycleAdapter.toggleSelection(position);
        int selectedCount = chatRoomsRecycleAdapter.getSelectedCount();

        if (selectedCount > 0 && actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionModeCallback());
        } else if (selectedCount == 0 && actionMode != null) {
            actionMode.finish();
        }

        if (actionMode != null) {
            actionMode.setTitle(String.format(getResources().getString(R.string.kijelolt_beszelgetesek), selectedCount));
        }
    }

    /**
     * Callback of the selection action mode. It inflates the delete menu, and on destroy it clears
     * the adapter's selection and the actionMode field, so the next long press starts a new mode.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.chatrooms_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False because nothing in the menu changes after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.ac_delete) {
                // The request is built before mode.finish(), because finishing runs
                // onDestroyActionMode, which clears the adapter selection that
                // startDeleteRoomsService reads.
                startDeleteRoomsService();
                mode.finish();
                return true;
            }
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            chatRoomsRecycleAdapter.removeSelection();
            actionMode = null;
        }
    }

    /*
     *  API services
     */
    private void startRoomListService() {
        Intent roomlist = new Intent(context, RoomList.class);
        roomlist.putExtra("reload", true);
        roomlist.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        roomlist.putExtra("token", storage.getString("profileToken", ""));
        context.startService(roomlist);
    }

    private void startDeleteRoomsService() {
        // The keys of the SparseBooleanArray are adapter positions, and each is resolved to its
        // RoomData while the rows are still in place. The rooms go to deletedRooms for the reply
        // handler, and their names are joined with commas, so rooms named a and b are sent as
        // "a,b".
        SparseBooleanArray selectedIds = chatRoomsRecycleAdapter.getSelectedIds();
        deletedRooms = new ArrayList<>();
        List<String> room_names = new ArrayList<>();
        for (int i = 0; i < selectedIds.size(); i++) {
            RoomData room = chatRoomsRecycleAdapter.getItem(selectedIds.keyAt(i));
            deletedRooms.add(room);
            room_names.add(room.getRoom_name());
        }
        // With nothing selected, no request is sent and deletedRooms stays empty.
        if (room_names.isEmpty()) {
            return;
        }

        Intent deleterooms = new Intent(context, DeleteRooms.class);
        deleterooms.putExtra("reload", true);
        deleterooms.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        deleterooms.putExtra("token", storage.getString("profileToken", ""));
        deleterooms.putExtra("room_names", TextUtils.join(",", room_names));
        context.startService(deleterooms);
    }

    /*
     *  Room Gateway Activity start
     */
    public void startChatRoomGatewayActivity(int partner_id) {
        // The partner's user id goes to RoomGatewayActivity under "user_id"; this screen opens no
        // room itself.
        Intent roomgateway = new Intent(context, RoomGatewayActivity.class);
        roomgateway.putExtra("user_id", partner_id);
        startActivity(roomgateway);
    }
}
