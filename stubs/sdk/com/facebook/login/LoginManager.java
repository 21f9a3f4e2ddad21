/*
 * Stand-in for the Facebook Android SDK's com.facebook.login.LoginManager, which cannot show
 * Facebook's sign-in dialog here. The account picked in that dialog is input given by whoever runs
 * the app: the JSON file named by the system property "facebook.account", holding the account's
 * Graph profile (id, first_name, name, email, gender, picture {data {is_silhouette, url}}, ...) and
 * optionally "token" (the access token issued to it; a random one is issued when absent). Sign-in
 * then reports success on the main looper, like the dialog returning; with no property or no such
 * file it reports cancel, with an unreadable file an error. Without the "email" permission the
 * email is not handed out.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collection;

public class LoginManager {

    public static final String ACCOUNT_PROPERTY = "facebook.account";

    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> callback = this.callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String path = System.getProperty(ACCOUNT_PROPERTY);
                if (path == null || path.isEmpty() || !new File(path).isFile()) {
                    if (callback != null) {
                        callback.onCancel();
                    }
                    return;
                }
                AccessToken accessToken;
                try {
                    JSONObject profile = new JSONObject(new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8));
                    Object given = profile.remove("token");
                    String token = given != null ? given.toString() : "";
                    if (token.isEmpty()) {
                        token = issueToken();
                    }
                    if (!permissions.contains("email")) {
                        profile.remove("email");
                    }
                    accessToken = new AccessToken(token, profile);
                } catch (Exception e) {
                    if (callback != null) {
                        callback.onError(new FacebookException("Cannot read the account file " + path, e));
                    }
                    return;
                }
                AccessToken.setCurrentAccessToken(accessToken);
                if (callback != null) {
                    callback.onSuccess(new LoginResult(accessToken));
                }
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private static String issueToken() {
        byte[] bytes = new byte[24];
        new SecureRandom().nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }
}
