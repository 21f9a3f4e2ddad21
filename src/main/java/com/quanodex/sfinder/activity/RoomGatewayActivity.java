package com.quanodex.sfinder.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.quanodex.sfinder.R;
import com.quanodex.sfinder.modules.start.StartActivity;

import dw.chat.RoomGateway;
import dw.msg.MsgResponse;
import dw.util.Storage;

/**
 * Transit screen. It asks CHATROOMGATEWAY for the room with the user given by the "user_id" extra
 * and, on success, replaces itself with PersonChatActivity for that room.
 */
public class RoomGatewayActivity extends AppCompatActivity {
    private Context context;
    private Storage storage;

    private final BroadcastReceiver chatRoomGatewayReceiver = new BroadcastReceiver() { // Receive the CHATROOMGATEWAY service response
        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            MsgResponse msgResponse;

            try {
                msgResponse = (MsgResponse) intent.getSerializableExtra("response"); // Hold the response data in the container class
                if (msgResponse.getMsg().getError_code() == 0) {
                    Intent newIntent = new Intent(context, PersonChatActivity.class);
                    // The room name comes from the response's sextra unchanged. A null here
                    // reaches PersonChatActivity as a null room_name.
                    newIntent.putExtra("room_name", msgResponse.getMsg().getSextra());
                    startActivity(newIntent);
                    finish(); // Finish this activity because we don't need it anywhere in navigation afterwards
                } else if (msgResponse.getMsg().getError_code() == 1) {
                    // For error code 1, any extra other than 500 leaves this screen open with no
                    // message.
                    if (msgResponse.getMsg().getIextra() == 500) {
                        Intent i = new Intent(context, StartActivity.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK); // Clears the activities from memory, so at the next start, it will be empty
                        startActivity(i);
                        finish(); // Finishes the current activity
                    }
                } else if (msgResponse.getMsg().getError_code() == 2) {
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

        setContentView(R.layout.roomgateway_layout); // Set the layout for this activity
        Typeface tf_klavika = Typeface.createFromAsset(getAssets(), "fonts/Klavika-Bold.ttf"); // Create a typeface with the given font
        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title); // Get the toolbar title of the activity from the layout
        assert tv_toolbar_title != null;
        tv_toolbar_title.setTypeface(tf_klavika); // Set the typeface on it
        Toolbar toolbar = findViewById(R.id.tb_toolbar); // Initialise the toolbar
        assert toolbar != null;
        toolbar.setTitle(""); // Set the title of the toolbar (empty, because we draw the title in the layout - just to not see the text in the device's navigation bar)
        toolbar.setLogo(R.drawable.toolbar_logo); // Set the logo as a resource from the drawable folder
        setSupportActionBar(toolbar); // Now we initialised a new action bar for this activity
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true); // Enable the button that we drew in the layout
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // Set the icon of that button (up arrow)

        // Call CHATROOMGATEWAY service (we get the clicked user_id by an intent on the method below)
        startRoomGatewayService(getIntent().getIntExtra("user_id", 0)); // startRoomGatewayService() method calls our service
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed(); // Click effect on our toolbar back button
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        LocalBroadcastManager.getInstance(context).registerReceiver(chatRoomGatewayReceiver, new IntentFilter("smapiservice.chatroomgateway")); // Register the CHATROOMGATEWAY service broadcaster
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(chatRoomGatewayReceiver); // Unregister the CHATROOMGATEWAY service broadcaster
        super.onPause(); // When leaving the activity we call super onpause automatically
    }

    private void startRoomGatewayService(int user_id) {
        // Start CHATROOMGATEWAY service passing the parameters that are needed (eg. uid, token, user_id etc.)
        Intent intent = new Intent(context, RoomGateway.class);
        intent.putExtra("reload", true);
        intent.putExtra("uid", String.valueOf(storage.getInt("profileUserId", 0)));
        intent.putExtra("token", storage.getString("profileToken", ""));
        // user_id is sent as a decimal string, the same form as uid.
        intent.putExtra("user_id", Integer.toString(user_id));
        startService(intent); // CHATROOMGATEWAY request is sent to the server
    }
}
