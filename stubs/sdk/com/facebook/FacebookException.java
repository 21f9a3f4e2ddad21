/*
 * Stand-in for the Facebook Android SDK's com.facebook.FacebookException, which cannot be had here.
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
