package com.cyvonix.web.util;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * 公共常量
 */
public abstract class Constants {

    /**
     * 默认字符集 UTF-8
     */
    public static final Charset CHARSET = StandardCharsets.UTF_8;
}
