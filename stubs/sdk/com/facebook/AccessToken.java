/*
 * Stand-in for the Facebook Android SDK's com.facebook.AccessToken, which cannot be had here.
 * Besides the token string it carries the profile of the account that signed in (read by
 * LoginManager from the account file), which GraphRequest answers "/me" from.
 */
package com.facebook;

import org.json.JSONObject;

public final class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;
    private final JSONObject profile;

    public AccessToken(String token, JSONObject profile) {
        this.token = token;
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    JSONObject getProfile() {
        return profile;
    }
}
