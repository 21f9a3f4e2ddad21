package dw.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store on SharedPreferences. Each getter takes the default to return when
 * the key was never written.
 */
public class Storage {

    /**
     * Keys of the signed-in profile. deviceId and haveDeviceId belong to the device and the
     * location keys to its last fix, so they outlive a sign-out.
     */
    private static final String[] PROFILE_KEYS = {"profileUserId", "profileToken", "profileName",
            "profileImage", "profileEmail", "profileId", "gender", "token", "lastLoginType"};

    private final SharedPreferences preferences;

    public Storage(Context context) {
        preferences = context.getSharedPreferences("SINGLEMAP", Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void setInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public void clearProfileData() {
        SharedPreferences.Editor editor = preferences.edit();
        for (String key : PROFILE_KEYS) {
            editor.remove(key);
        }
        editor.apply();
    }
}
