/*
 * Stand-in for the Facebook Android SDK's com.facebook.GraphResponse, which cannot be had here.
 */
package com.facebook;

public class GraphResponse {

    private final String rawResponse;

    GraphResponse(String rawResponse) {
        this.rawResponse = rawResponse;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
