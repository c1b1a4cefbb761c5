/*
 * Boolean checks over strings, nulls and containers that report rather than throw. The blank
 * checks delegate to commons-lang3, so whitespace-only text counts as blank there, while isEmpty
 * treats the same text as not empty.
 */
package com.cyvonix.web.util;

import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 判断工具：只返回结果，不抛出异常
 */
public abstract class Assert {

    public static boolean hasText(String text) {
        return StringUtils.isNotBlank(text);
    }

    public static boolean isBlank(String text) {
        return StringUtils.isBlank(text);
    }

    public static boolean notBlank(String text) {
        return StringUtils.isNotBlank(text);
    }

    public static boolean anyBlank(String... texts) {
        return StringUtils.isAnyBlank(texts);
    }

    public static boolean isNull(Object object) {
        return null == object;
    }

    public static boolean notNull(Object object) {
        return null != object;
    }

    /**
     * null、空字符串、空集合与空字典为空；其他对象非 null 即不为空
     */
    public static boolean isEmpty(Object object) {
        // A null object matches none of these instanceof tests and reaches the final null check,
        // which returns true.
        if (object instanceof CharSequence) {
            return ((CharSequence) object).length() == 0;
        }
        if (object instanceof Collection) {
            return ((Collection<?>) object).isEmpty();
        }
        if (object instanceof Map) {
            return ((Map<?, ?>) object).isEmpty();
        }
        // Any other type, arrays included, is empty only when null; an empty array gives false.
        return null == object;
    }

    public static boolean notEmpty(Object object) {
        return !isEmpty(object);
    }
}
