package com.quanodex.sfinder.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.quanodex.sfinder.R;

import dw.util.Storage;

/**
 * The country chat: the chat screen of PersonChatActivity (chat.list / chat.send, the socket
 * refresh, the same layout and adapter) for the room named by the stored "profileCountry", the
 * room the user list's socket joins and its country-chat preview reads. Chat type "cc".
 */
public class CountryChatActivity extends PersonChatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView tv_toolbar_title = findViewById(R.id.tv_toolbar_title);
        tv_toolbar_title.setText(getResources().getString(R.string.orszagos_chat));
    }

    @Override
    protected String getRoomName() {
        // The country code saved by UserListActivity from the last location fix.
        return new Storage(this).getString("profileCountry", "");
    }

    @Override
    protected String getChatType() {
        return "cc";
    }
}
