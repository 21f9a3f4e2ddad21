/*
 * Pairs a UserData record with a Msg; the record is read-only from outside, while setMsg lets
 * callers attach or replace the message.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

public class UserProfileResponse implements Serializable {
    private UserData userData;
    private Msg msg;

    public UserData getUserData() {
        return userData;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
