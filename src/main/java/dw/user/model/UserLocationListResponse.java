/*
 * Pairs a list of UserData entries, named locationList, with a Msg; the getter returns the stored
 * list itself, and setMsg replaces the message.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;
import java.util.List;

public class UserLocationListResponse implements Serializable {
    private List<UserData> locationList;
    private Msg msg;

    public List<UserData> getLocationList() {
        return locationList;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
