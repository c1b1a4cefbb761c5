/*
 * Response type of WxworkUtils.code2Session, adding corp id, member user id and session key to the
 * inherited status; the accessors keep the field's underscore, as getSession_key and
 * setSession_key.
 */
package com.cyvonix.web.wxwork;

/**
 * 微信会话信息
 */
public class WxworkSession extends WxworkStatusInfo {

    /** 企业微信或服务商的corpid */
    private String corpid;
    /** 企业微信成员userid */
    private String userid;
    /** 会话密钥 */
    private String session_key;

    public String getCorpid() {
        return corpid;
    }

    public String getUserid() {
        return userid;
    }

    public String getSession_key() {
        return session_key;
    }

    public void setCorpid(final String corpid) {
        this.corpid = corpid;
    }

    public void setUserid(final String userid) {
        this.userid = userid;
    }

    public void setSession_key(final String session_key) {
        this.session_key = session_key;
    }
}
