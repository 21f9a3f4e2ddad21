package dw.msg;

import java.io.Serializable;

/**
 * A reply that carries only the msg object. Filled by Gson by field name; Serializable so it can
 * ride in a broadcast extra.
 */
public class MsgResponse implements Serializable {
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }

    public void setMsg(Msg msg) {
        this.msg = msg;
    }
}
