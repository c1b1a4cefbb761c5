/*
 * Holds an error code and message; the code starts at 0 and the message stays null until set.
 */
package com.cyvonix.webkit.wechat;

public class WechatStatusInfo {
    private int errcode = 0;
    private String errmsg;

    public int getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrcode(final int errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(final String errmsg) {
        this.errmsg = errmsg;
    }
}
