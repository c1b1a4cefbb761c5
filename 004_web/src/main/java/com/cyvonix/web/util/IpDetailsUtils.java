/*
 * Looks up where an IP address is by calling a remote IP-info service and returns the IpDetails
 * part of its reply. All overloads end in the user-agent version, which sends the request and
 * checks the result; the others only choose which User-Agent to send.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.model.HttpMessage;
import com.cyvonix.web.model.IpDetails;

import javax.servlet.http.HttpServletRequest;

public abstract class IpDetailsUtils {
    /**
     * The address to look up is added to this endpoint as the "ip" query parameter.
     */
    private static final String IPINFO = "http://ip.taobao.com/service/getIpInfo.php";
    /**
     * The fallback User-Agent, used when no servlet request is given.
     */
    private static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64)";

    /**
     * Mirrors the reply envelope: a status code plus the data object. Because code starts at 0, a
     * reply with no code field passes the success check.
     */
    private static class IpInfoModel {
        /**
         * 返回码
         */
        private int code = 0;
        /**
         * 返回数据
         */
        private IpDetails data;

        public int getCode() {
            return code;
        }

        public IpDetails getData() {
            return data;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public void setData(IpDetails data) {
            this.data = data;
        }
    }

    /**
     * 获取IP信息
     *
     * @param userAgent http请求的user-agent
     * @param ip        需要解析的IP地址
     */
    public static IpDetails getIpInfo(String userAgent, String ip) {
        try {
            IpInfoModel model = OkHttpUtils
                    .execute(HttpMessage.builder().url(IpDetailsUtils.IPINFO).build().addHeader("User-Agent", userAgent).addQuery("ip", ip)
                            , IpInfoModel.class);
            // A missing reply or any non-zero code is treated as failure.
            if (Assert.isNull(model) || model.getCode() != 0) {
                throw new RuntimeException("Failed to obtain IP information");
            }
            return model.getData();
        } catch (Exception ex) {
            // Every exception, including the one thrown just above, is rewrapped with its message
            // and cause kept, so callers only see RuntimeException.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }

    /**
     * 获取IP信息
     *
     * @param request 请求
     * @param ip      需要解析的IP地址
     */
    public static IpDetails getIpInfo(HttpServletRequest request, String ip) {
        if (null != request) {
            // Passes on the caller's own User-Agent; if the request has no such header, null is
            // passed on.
            return getIpInfo(request.getHeader("User-Agent"), ip);
        } else {
            return getIpInfo(IpDetailsUtils.USER_AGENT, ip);
        }
    }

    /**
     * 获取IP信息
     *
     * @param ip 需要解析的IP地址
     */
    public static IpDetails getIpInfo(String ip) {
        return getIpInfo(IpDetailsUtils.USER_AGENT, ip);
    }
}
