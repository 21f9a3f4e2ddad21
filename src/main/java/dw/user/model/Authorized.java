/*
 * Wraps the integer status nested inside UserLoginResponse, readable only through its getter.
 */
package dw.user.model;

import java.io.Serializable;

public class Authorized implements Serializable {
    private int status;

    public int getStatus() {
        return status;
    }
}
