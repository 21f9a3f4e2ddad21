/*
 * Pairs a UserAboutData payload with a Msg; only the Msg can be replaced afterwards, through
 * setMsg, since the payload has no setter.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

public class GetAboutResponse implements Serializable {
    private UserAboutData userAbout;
    private Msg msg;

    public UserAboutData getUserAbout() {
        return userAbout;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
