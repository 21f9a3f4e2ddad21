/*
 * Holds one int map-disabled flag, readable only through its getter.
 */
package dw.user.model;

import java.io.Serializable;

public class UserMapPrefData implements Serializable {
    private int user_map_disabled;

    public int getUser_map_disabled() {
        return user_map_disabled;
    }
}
