/*
 * Servlet helpers. The current request and response come from Spring's thread-bound
 * RequestContextHolder, so those two methods only work on a thread serving a request. The rest
 * read headers and cookies, URL-encode text as UTF-8, and build random alphanumeric strings.
 */
package com.cyvonix.web.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Web 工具
 */
public abstract class WebUtils {

    private static final String LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

    private static final SecureRandom RANDOM = new SecureRandom();

    private static ServletRequestAttributes attributes() {
        // currentRequestAttributes throws IllegalStateException when no request is bound to this
        // thread; the cast assumes a servlet request.
        return (ServletRequestAttributes) RequestContextHolder.currentRequestAttributes();
    }

    /**
     * 当前请求
     */
    public static HttpServletRequest currentRequest() {
        return attributes().getRequest();
    }

    /**
     * 当前响应
     */
    public static HttpServletResponse currentResponse() {
        return attributes().getResponse();
    }

    /**
     * UTF-8 URL 编码
     */
    public static String urlEncoder(String text) {
        try {
            return URLEncoder.encode(text, Constants.CHARSET.name());
        } catch (UnsupportedEncodingException ex) {
            // UTF-8 is a charset every JVM supports, so this branch does not occur in practice.
            throw new RuntimeException(ex);
        }
    }

    /**
     * 下载文件名编码，可安全放入 Content-Disposition
     */
    public static String encodeFileName(HttpServletRequest request, String fileName) {
        // URLEncoder writes spaces as +, so each + becomes %20; a literal + was already encoded as
        // %2B and is unaffected, e.g. "a b+c.xls" gives a%20b%2Bc.xls. The request parameter is
        // not read.
        return urlEncoder(fileName).replace("+", "%20");
    }

    /**
     * 获取 Cookie 值
     */
    public static String getCookieValue(HttpServletRequest request, String name) {
        Cookie cookie = org.springframework.web.util.WebUtils.getCookie(request, name);
        return null == cookie ? null : cookie.getValue();
    }

    /**
     * 客户端 IP，优先代理转发的首个地址
     */
    public static String getIpAddr(HttpServletRequest request) {
        String ip = request.getHeader("X-Forwarded-For");
        if (Assert.hasText(ip)) {
            return ip.split(",")[0].trim();
        }
        return request.getRemoteAddr();
    }

    public static String getUserAgent(HttpServletRequest request) {
        return request.getHeader("User-Agent");
    }

    /**
     * 由 ASCII 字母与数字组成的随机字符串
     */
    public static String randomString(int length) {
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each of the 62 characters is equally likely; length 0 gives an empty string, and a
            // negative length fails at the StringBuilder constructor.
            builder.append(LETTERS.charAt(RANDOM.nextInt(LETTERS.length())));
        }
        return builder.toString();
    }
}
