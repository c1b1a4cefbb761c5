/*
 * Base of every response type here, carrying errcode and errmsg; errcode starts at 0, so a
 * response that never sets it reads as 0.
 */
package com.cyvonix.web.wxwork;

/**
 * 接口调用状态信息
 */
public class WxworkStatusInfo {

    /** 错误码 */
    private int errcode = 0;
    /** 对返回码的文本描述内容 */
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
