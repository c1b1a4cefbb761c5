/*
 * Response type of WxworkUtils.sendMessage. It adds to the inherited errcode and errmsg the users,
 * parties and tags the send rejected, each held as a single string.
 */
package com.cyvonix.web.wxwork;

/**
 * 发送消息状态
 */
public class WxworkSendStatus extends WxworkStatusInfo {

    /** 无效的touser列表 */
    private String invaliduser;
    /** 无效的party列表 */
    private String invalidparty;
    /** 无效的标签列表 */
    private String invalidtag;

    public String getInvaliduser() {
        return invaliduser;
    }

    public String getInvalidparty() {
        return invalidparty;
    }

    public String getInvalidtag() {
        return invalidtag;
    }

    public void setInvaliduser(final String invaliduser) {
        this.invaliduser = invaliduser;
    }

    public void setInvalidparty(final String invalidparty) {
        this.invalidparty = invalidparty;
    }

    public void setInvalidtag(final String invalidtag) {
        this.invalidtag = invalidtag;
    }
}
