/*
 * Stand-in for the Facebook Android SDK's com.facebook.HttpMethod, which cannot be had here.
 */
package com.facebook;

public enum HttpMethod {
    GET
}
