/*
 * Pairs a MeData payload with a Msg; the payload is read-only from outside, while setMsg lets
 * callers attach or replace the message.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

public class MeResponse implements Serializable {
    private MeData meData;
    private Msg msg;

    public MeData getMeData() {
        return meData;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
