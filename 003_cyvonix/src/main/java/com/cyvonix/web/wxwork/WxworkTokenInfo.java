/*
 * Response type of WxworkUtils.accessToken, adding the token and its lifetime in seconds to the
 * inherited status; the accessors keep the field's underscore, as getAccess_token.
 */
package com.cyvonix.web.wxwork;

/**
 * 接口调用凭证
 */
public class WxworkTokenInfo extends WxworkStatusInfo {

    /** 接口调用凭证 */
    private String access_token;
    /** 凭证有效时间（秒） */
    private int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setAccess_token(final String access_token) {
        this.access_token = access_token;
    }

    public void setExpires_in(final int expires_in) {
        this.expires_in = expires_in;
    }
}
