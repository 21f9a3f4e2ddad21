/*
 * App-wide constants: the backend base URL, the ViewPager offscreen page limit, numeric result
 * codes, a zero time value and the login type enum. It also offers one helper for checking the
 * Android API level.
 */
package dw.util;

import android.os.Build;

public class Config {

    public static final String API_URL = "https://backend.example/";
    public static final int OFFSCREEN_PAGE_LIMIT = 2;
    public static final int NO_ERROR = 0;
    // network error
    public static final int NETWORK_ERROR = 1;
    public static final int EXECUTION_ERROR = 2;
    public static final long ZERO_TIME = 0;


    public static boolean isLollipop() {
        // True on API 21 and newer, so callers can gate features that need Lollipop.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public enum loginTypes {NOLOGIN, FACEBOOK, SINGLEMAP}
}
