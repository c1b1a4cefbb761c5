/*
 * encode gives the bytes to append before encryption; decode strips them afterwards.
 */
package com.cyvonix.web.util;

import java.util.Arrays;

/**
 * 企业微信回调加密所用的 PKCS#7 补位，块大小 32
 */
public abstract class PKCS7Padding {

    private static final int BLOCK_SIZE = 32;

    /**
     * 把 count 补足为 32 的倍数所需的补位字节，每个字节的值为补位个数
     */
    public static byte[] encode(int count) {
        // Always 1 to 32; an exact multiple gets a full block of 32. For 75 bytes: 75 % 32 = 11,
        // so 21 are added, giving 96.
        int amount = BLOCK_SIZE - (count % BLOCK_SIZE);
        byte[] padding = new byte[amount];
        Arrays.fill(padding, (byte) amount);
        return padding;
    }

    /**
     * 去掉最后一个字节所指个数的补位字节；补位个数不在 1..32 之内的数据非法
     */
    public static byte[] decode(byte[] bytes) {
        // The byte is signed, so values above 127 read as negative and are rejected.
        int amount = bytes[bytes.length - 1];
        if (amount < 1 || amount > BLOCK_SIZE) {
            throw new IllegalArgumentException("bad padding: " + amount);
        }
        return Arrays.copyOfRange(bytes, 0, bytes.length - amount);
    }
}
