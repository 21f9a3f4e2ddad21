/*
 * Pairs a UserMapPrefData payload with a Msg; the payload has only a getter, while setMsg lets
 * callers attach or replace the message.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

public class GetUserMapPrefResponse implements Serializable {
    private UserMapPrefData userMappref;
    private Msg msg;

    public UserMapPrefData getUserMappref() {
        return userMappref;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
