/*
 * Pairs a UserFeaturesData payload with a Msg; the payload is read-only from outside, while setMsg
 * lets callers attach or replace the message.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

public class GetFeaturesResponse implements Serializable {
    private UserFeaturesData userFeatures;
    private Msg msg;

    public UserFeaturesData getUserFeatures() {
        return userFeatures;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
