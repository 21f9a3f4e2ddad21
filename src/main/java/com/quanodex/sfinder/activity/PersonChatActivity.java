package com.quanodex.sfinder.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.quanodex.sfinder.R;
import com.quanodex.sfinder.adapter.ChatRecycleAdapter;
import com.quanodex.sfinder.core.SinglemapChatActivity;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.chat.ChatList;
import dw.chat.ChatSend;
import dw.chat.model.ChatListResponse;
import dw.client.ConnectionListener;
import dw.client.SocketClient;
import dw.msg.MsgResponse;
import dw.util.Storage;

/**
 * Chat screen for the single room named by the "room_name" extra. It loads messages through the
 * CHATLIST service, sends through CHATSEND, and reloads when the socket connection calls
 * onRefresh.
 */
public class PersonChatActivity extends SinglemapChatActivity implements View.OnClickListener, ConnectionListener {
    private Context context;
    private Storage storage;
    private String room_name;
    private EditText et_chat_message;
    private RelativeLayout rlay_empty;
    private RecyclerView rv_messages;
    private ChatRecycleAdapter chatRecycleAdapter;
    private SocketClient socketClient;
    /**
     * Starts true so the first CHATLIST response fills the list. The scroll listener sets it false
     * once the user settles away from the newest message, so later responses only raise a toast
     * instead of replacing what the user is reading.
     */
    private boolean needRefresh = true;

    private final BroadcastReceiver chatListReceiver = new BroadcastReceiver() { // Receive the CHATLIST service response
        @Override
        public void onReceive(Context context, Intent intent) {
            ChatListResponse chatListResponse;

            try {
                // The extra is cast without a check. If it is missing, or getMsg() returns null,
                // the next call throws a NullPointerException that the catch below swallows, so
                // the broadcast is dropped silently.
                chatListResponse = (ChatListResponse) intent.getSerializableExtra("response"); // Hold the response data in the container class
                // Error codes other than 0, 1 and 2 fall through with no action.
                if (chatListResponse.getMsg().getError_code() == 0) {
                    if (needRefresh) { // If this is an initial download (or user is at the bottom of the message list when new message arrives), the screen will be refreshed
                        // The whole data set is replaced and rebound on every accepted response,
                        // not appended to.
                        chatRecycleAdapter.setData(chatListResponse.getChatList());
                        chatRecycleAdapter.notifyDataSetChanged();
                        if (chatRecycleAdapter.getItemCount() == 0) { // When the list is empty, a message is indicating that to the user
                            rlay_empty.setVisibility(View.VISIBLE);
                        } else {
                            rlay_empty.setVisibility(View.GONE);
                        }
                    } else {
                        // Here new message has arrived, but we don't need the list refresh, we can display a toast message for the user about the new message
                        Toast.makeText(context, getResources().getString(R.string.uj_uzenet_erkezett), Toast.LENGTH_SHORT).show();
                    }
                } else if (chatListResponse.getMsg().getError_code() == 1) { // If the operation is impossible to execute
                    // For error code 1, any extra value other than 500 is ignored here and the
                    // screen stays as it is.
                    if (chatListResponse.getMsg().getIextra() == 500) { // If the extra value is 500, the start screen is opened again
                        Intent i = new Intent(context, StartActivity.class);
                        // CLEAR_TASK only takes effect together with NEW_TASK. The pair removes
                        // every activity in the task, so back cannot return to this chat.
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); // Clears the activities from memory, so at the next start, it will be empty
                        startActivity(i);
                        finish(); // Finishes the current activity
                    }
                } else if (chatListResponse.getMsg().getError_code() == 2) { // If there is a communication error
                    // This context is the onReceive parameter, which shadows the activity's
                    // context field.
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                // If chatListResponse remains empty, code will jump here
            }
        }
    };

    private final BroadcastReceiver chatSendReceiver = new BroadcastReceiver() { // Receive the CHATSEND service response
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgResponse msgResponse;

            try {
                msgResponse = (MsgResponse) intent.getSerializableExtra("response"); // Hold the response data in the container class
                if (msgResponse.getMsg().getError_code() == 0) {
                    // If error code is 0 (which means success), a firebase analytics event is triggered and socket client is called
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
                    Bundle params = new Bundle();
                    params.putString("type", "action");
                    mFirebaseAnalytics.logEvent("SendPersonChatMessage", params);
                    // The socket is signalled only after the server accepted the message, so a
                    // failed send sends no socket signal.
                    socketClient.message();
                } else if (msgResponse.getMsg().getError_code() == 1) { // If the operation is impossible to execute
                    if (msgResponse.getMsg().getIextra() == 500) { // If the extra value is 500, the start screen is opened again
                        Intent i = new Intent(context, StartActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); // Clears the activities from memory, so at the next start, it will be empty
                        startActivity(i);
                        finish(); // Finishes the current activity
                    }
                } else if (msgResponse.getMsg().getError_code() == 2) { // If there is a communication error
                    Toast.makeText(context, getResources().getString(R.string.kommunikacios_hiba), Toast.LENGTH_SHORT).show();
                }
            } catch (NullPointerException e) {
                // If msgResponse remains empty, code will jump here
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getApplicationContext();
        storage = new Storage(context); // Local storage initialising
        socketClient = new SocketClient(); // Initialise the socket client class
        socketClient.setConnectionListener(PersonChatActivity.this); // Set connection listener for socket client
        // There is no default. A missing extra leaves room_name null, and that null goes to
        // storage, the socket and every service request.
        room_name = getRoomName(); // Get the given room name from the intent

        setContentView(R.layout.chat_layout); // Set the layout for this activity
        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf"); // Create a typeface with the given font
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title); // Get the toolbar title of the activity from the layout
        assert tv_toolbar_title != null;
        tv_toolbar_title.setTypeface(tf_klavika); // Set the typeface on it
        Toolbar toolbar = findViewById(R.id.tb_toolbar); // Initialise the toolbar
        assert toolbar != null;
        toolbar.setTitle(""); // Set the title of the toolbar (empty, because we draw the title in the layout - just to not see the text in the device's navigation bar)
        toolbar.setLogo(R.drawable.toolbar_logo); // Set the logo as a resource from the drawable folder, what we see as an icon on the toolbar
        setSupportActionBar(toolbar); // Now we initialised a new action bar for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true); // Enable the button that we drew in the layout
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Set the icon of that button (up arrow)

        rlay_empty = findViewById(R.id.rlay_empty);
        rv_messages = findViewById(R.id.rv_messages); // Get the recycler view from the layout
        chatRecycleAdapter = new ChatRecycleAdapter(context, this, getChatType()); // Initialise associated adapter
        rv_messages.setAdapter(chatRecycleAdapter); // Set the adapter on our recycler view
        // bottomCheck depends on the reversed order, where position 0 is the item drawn at the
        // bottom. If reverseLayout changes, that check must change with it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true); // A reversed vertical linear layout manager for our recycler view to get a chat message list. The bottom item will determine the first visible item.
        rv_messages.setLayoutManager(linearLayoutManager); // Now we have a set up recycler view
        rv_messages.addOnScrollListener(new RecyclerView.OnScrollListener() { // Set a scroll listener on the recycler view to take action when user scrolls
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Acting only when scrolling stops means a fling causes at most one refresh.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) { // If the scroll action is idle
                    if (bottomCheck()) { // Check if user is at the bottom of the message list
                        needRefresh = true; // If yes, we need to refresh the list receiving new messages
                        // A new CHATLIST request goes out every time scrolling settles at the
                        // bottom, even when nothing new has arrived.
                        startChatListService(); // Also we can call our associated method to refresh with every scroll action, when recycler view is in the bottom
                    } else {
                        needRefresh = false; // Otherwise we don't need refresh
                    }
                }
            }
        });

        et_chat_message = findViewById(R.id.et_chat_message); // Get the chat message field from the layout
        // When user pushes send on the keyboard, after finishing writing, a message is sent
        et_chat_message.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Other editor actions return false, so the keyboard keeps its default handling
                // for them.
                if (actionId == EditorInfo.IME_ACTION_SEND) { // If the user pushed the send button of the keyboard
                    // Send the message
                    startChatSendService();
                    handled = true;
                }
                return handled;
            }
        });

        // Set the event listener for send button
        ImageButton ibt_send = findViewById(R.id.ibt_send); // Get the send message button from the layout
        assert ibt_send != null;
        ibt_send.setOnClickListener(this); // Set up the click listener

        startChatListService(); // Calling this method will call our chat list service

        // Initialise the ad
        initAd();

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle params = new Bundle();
        params.putString("type", "view");
        mFirebaseAnalytics.logEvent("ViewPersonChat", params);
    }

    /**
     * The room and the chat type ("pc", person chat) of this screen; CountryChatActivity gives
     * its own.
     */
    protected String getRoomName() {
        return getIntent().getStringExtra("room_name");
    }

    protected String getChatType() {
        return "pc";
    }

    private void initAd(){
        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(getApplicationContext(), "YOUR_ADMOB_APP_ID");
        // Ad request to Google ad server
        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("YOUR_TEST_DEVICE_ID_1")
                .addTestDevice("YOUR_TEST_DEVICE_ID_2")
                .build();
        assert mAdView != null;
        mAdView.loadAd(adRequest);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // "onchat_room_name" holds the open room only while this screen is in the foreground.
        // onPause and onBackPressed reset it.
        storage.setString("onchat_room_name", room_name);
        socketClient.connect(room_name); // Open socket connection
        // Receivers are registered only between onPostResume and onPause. A response broadcast
        // while paused is not delivered and is not replayed later.
        LocalBroadcastManager.getInstance(context).registerReceiver(chatListReceiver, new IntentFilter("smapiservice.chatlist")); // Then, register chat list receiver broadcaster
        LocalBroadcastManager.getInstance(context).registerReceiver(chatSendReceiver, new IntentFilter("smapiservice.chatsend")); // Then, register chat send receiver broadcaster
    }

    @Override
    public void onPause() {
        super.onPause(); // When leaving the activity we call super onpause automatically
        // The socket is closed on every pause and reopened in onPostResume, so onRefresh can only
        // fire while the screen is visible.
        socketClient.disconnect(); // Close socket connection
        storage.setString("onchat_room_name", "");
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatListReceiver); // Then, unregister chat list receiver broadcaster
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatSendReceiver); // Then, unregister chat send receiver broadcaster
    }

    @Override
    public void onBackPressed() {
        // If someone presses the back key of the device
        // We change the current on chat room to empty
        storage.setString("onchat_room_name", "");
        finish(); // Finishes the current activity
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish(); // Click effect on our toolbar back button
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ibt_send) { // When someone clicks the chat send button, the startChatSendService() method is called
            startChatSendService();
        }
    }

    private void startChatSendService() {
        // The text is compared to "" exactly, so a whitespace-only message is still sent. The
        // field below is cleared whether or not a request went out.
        if (!et_chat_message.getText().toString().equals("")) {
            // Start CHATSEND service passing the parameters that are needed (eg. uid, token, chat_message etc.)
            Intent chatsend_intent = new Intent(context, ChatSend.class);
            chatsend_intent.putExtra("reload", true);
            // If no user id is stored, the default 0 is sent as the string "0".
            chatsend_intent.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
            chatsend_intent.putExtra("token", storage.getString("profileToken", ""));
            chatsend_intent.putExtra("chat_room_name", room_name);
            chatsend_intent.putExtra("chat_message", et_chat_message.getText().toString());
            // This is the same type given to the adapter and to the CHATLIST request.
            chatsend_intent.putExtra("chat_type", getChatType());
            startService(chatsend_intent); // Chat message is sent
        }
        et_chat_message.setText(""); // When the message send button is pressed, we reset the editable chat message field
    }

    private void startChatListService() {
        // Start CHATLIST service passing the parameters that are needed (eg. uid, token etc.)
        Intent chatlist_intent = new Intent(context, ChatList.class);
        chatlist_intent.putExtra("reload", true);
        chatlist_intent.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        chatlist_intent.putExtra("token", storage.getString("profileToken", ""));
        chatlist_intent.putExtra("chat_room_name", room_name);
        chatlist_intent.putExtra("chat_type", getChatType());
        startService(chatlist_intent); // CHATLIST request is sent to the server
    }

    /**
     * Casts the layout manager set in onCreate, so it must stay a LinearLayoutManager.
     */
    private boolean bottomCheck() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rv_messages.getLayoutManager();
        // This is RecyclerView.NO_POSITION (-1) when no item fits fully, for example when one
        // message is taller than the list. That case counts as not at the bottom.
        int pos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

        // Here pos is the position of the first completely visible item in the recycler view.
        // As the layout is reversed, if it is zero then the user is at the bottom of the message list.
        return pos == 0;
    }

    @Override
    public void onRefresh() {
        // The recycler view is getting new data when the socket connection signals a new message
        startChatListService();
    }
}
