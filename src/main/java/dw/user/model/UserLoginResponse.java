/*
 * Pairs an Authorized status holder with a Msg; the status holder has only a getter, while setMsg
 * lets callers attach or replace the message.
 */
package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

public class UserLoginResponse implements Serializable {
    private Authorized authorized;
    private Msg msg;

    public Authorized getAuthorized() {
        return authorized;
    }

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
