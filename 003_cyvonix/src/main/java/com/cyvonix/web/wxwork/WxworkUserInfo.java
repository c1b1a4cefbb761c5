/*
 * Response type of WxworkUtils.code2UserInfo, adding member id, non-member id and device id to the
 * inherited status. Fields are capitalised and setter parameters share those names, so the
 * assignments are qualified with this.
 */
package com.cyvonix.web.wxwork;

/**
 * 微信用户信息
 */
public class WxworkUserInfo extends WxworkStatusInfo {

    /** 成员UserId */
    private String UserId;
    /** 非企业成员的标识 */
    private String OpenId;
    /** 手机设备号 */
    private String DeviceId;

    public String getUserId() {
        return UserId;
    }

    public String getOpenId() {
        return OpenId;
    }

    public String getDeviceId() {
        return DeviceId;
    }

    public void setUserId(final String UserId) {
        this.UserId = UserId;
    }

    public void setOpenId(final String OpenId) {
        this.OpenId = OpenId;
    }

    public void setDeviceId(final String DeviceId) {
        this.DeviceId = DeviceId;
    }
}
