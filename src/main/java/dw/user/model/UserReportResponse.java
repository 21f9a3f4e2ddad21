package dw.user.model;

import dw.msg.Msg;

import java.io.Serializable;

/**
 * The reply carries only msg, filled by deserialization.
 */
public class UserReportResponse implements Serializable {
    private Msg msg;

    public Msg getMsg() {
        return msg;
    }
}
