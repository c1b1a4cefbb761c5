/*
 * Maps each request body kind to its full Content-Type header value, charset included, read
 * through value().
 */
package com.cyvonix.web.enums;

/**
 * 请求正文类型
 */
public enum ContentType {

    JSON("application/json; charset=utf-8"),
    FORM("application/x-www-form-urlencoded; charset=utf-8");

    private final String value;

    ContentType(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
