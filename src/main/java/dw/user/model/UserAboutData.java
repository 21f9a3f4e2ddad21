/*
 * Holds a single user text string, readable only through its getter.
 */
package dw.user.model;

import java.io.Serializable;

public class UserAboutData implements Serializable{
    private String user_text;

    public String getUser_text() {
        return user_text;
    }
}
