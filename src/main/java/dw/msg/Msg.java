/*
 * Serializable status object parsed from API replies. error_code carries the result status, and
 * NotificationList sets it to 2 locally when a request fails.
 */
package dw.msg;

import java.io.Serializable;

public class Msg implements Serializable {
    private int error_code;
    private String error_message;
    private int iextra;
    private String sextra;

    public int getError_code() {
        return error_code;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public int getIextra() {
        return iextra;
    }

    public String getSextra() {
        return sextra;
    }
}
