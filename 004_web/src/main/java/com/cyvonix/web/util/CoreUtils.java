/*
 * Builds a query string from a map, joining key=value pairs with & in map iteration order.
 */
package com.cyvonix.web.util;

import java.util.Map;
import java.util.StringJoiner;

/**
 * 通用工具
 */
public abstract class CoreUtils {

    /**
     * 按 Map 的顺序拼接 key=value&key=value，值按原样拼接，由调用方编码
     */
    public static String queryString(Map<String, ?> map) {
        StringJoiner joiner = new StringJoiner("&");
        // An empty map gives an empty string; a null value appears as the text null.
        map.forEach((key, value) -> joiner.add(key + "=" + value));
        return joiner.toString();
    }
}
