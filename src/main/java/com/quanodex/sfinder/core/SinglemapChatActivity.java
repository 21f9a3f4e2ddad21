package com.quanodex.sfinder.core;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.quanodex.sfinder.modules.profile.ProfileActivity;

/**
 * Base of the chat screens. ChatRecycleAdapter calls startProfileActivity when a message of
 * another user is tapped.
 */
public abstract class SinglemapChatActivity extends AppCompatActivity {

    /**
     * Opens the sender's profile. From a person chat ("pc") the profile's talk button finishes the
     * profile and so returns to this chat instead of opening the room again.
     */
    public void startProfileActivity(int user_id, String chatType) {
        Intent profile = new Intent(this, ProfileActivity.class);
        profile.putExtra("user_id", user_id);
        if ("pc".equals(chatType)) {
            profile.putExtra("fromChat", true);
        }
        startActivity(profile);
    }
}
