package com.cyvonix.web.enums;

/**
 * hmac supported algorithms
 */
public enum HmacType {
    /**
     * Constant names match the JCA Mac algorithm names, so name() can be passed to
     * Mac.getInstance.
     */
    HmacMD5, HmacSHA1, HmacSHA256, HmacSHA384, HmacSHA512
}
