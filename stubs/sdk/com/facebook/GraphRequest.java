/*
 * Stand-in for the Facebook Android SDK's com.facebook.GraphRequest, which cannot reach Facebook
 * here. It answers "/me" from the profile of the account that signed in (the account file given to
 * LoginManager), restricted to the fields asked for in the "fields" parameter as the Graph API does
 * ("id" always comes back; a field the account lacks is left out). The raw reply reaches the
 * callback on the main looper.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.callback = callback;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = new GraphResponse(answer());
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private String answer() {
        try {
            if (accessToken == null) {
                return error("An active access token must be used to query information about the current user.", "OAuthException", 2500);
            }
            if (!"/me".equals(graphPath) && !"me".equals(graphPath)) {
                return error("Unsupported get request: " + graphPath, "GraphMethodException", 100);
            }
            JSONObject profile = accessToken.getProfile();
            String fields = parameters.getString("fields");
            List<String> names = fields != null ? fieldNames(fields) : new ArrayList<String>();
            if (fields == null) {
                names.add("name");
            }
            JSONObject reply = new JSONObject();
            for (String name : names) {
                if (profile.has(name)) {
                    reply.put(name, profile.get(name));
                }
            }
            if (profile.has("id")) {
                reply.put("id", profile.get("id"));
            }
            return reply.toString();
        } catch (JSONException e) {
            throw new FacebookException("Graph reply could not be built", e);
        }
    }

    /**
     * "picture.type(large),first_name,email" gives picture, first_name, email: the top-level names,
     * without modifiers (".type(...)") or nested selections ("{...}").
     */
    private static List<String> fieldNames(String fields) {
        List<String> names = new ArrayList<>();
        int depth = 0;
        StringBuilder current = new StringBuilder();
        for (char c : (fields + ",").toCharArray()) {
            if (c == '(' || c == '{') {
                depth++;
            } else if (c == ')' || c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                String field = current.toString().trim();
                int end = field.length();
                for (char stop : new char[]{'.', '(', '{'}) {
                    int at = field.indexOf(stop);
                    if (at >= 0 && at < end) {
                        end = at;
                    }
                }
                if (end > 0) {
                    names.add(field.substring(0, end));
                }
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        return names;
    }

    private static String error(String message, String type, int code) throws JSONException {
        JSONObject error = new JSONObject();
        error.put("message", message);
        error.put("type", type);
        error.put("code", code);
        return new JSONObject().put("error", error).toString();
    }
}
