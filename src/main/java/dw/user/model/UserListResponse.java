/*
 * Pairs a list of UserData records with a Msg; getUsersData returns the stored list itself, so
 * caller edits affect this response.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;
import java.util.List;

public class UserListResponse implements Serializable {
    private List<UserData> usersData;
    private Msg msg;

    public List<UserData> getUsersData() {
        return usersData;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
