/*
 * Stateless static helpers: a fixed four-byte big-endian int conversion and a SHA-1 digest as hex.
 */
package com.cyvonix.web.util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 加密与字节转换工具
 */
public abstract class CryptoUtils {

    /**
     * int 转 4 个字节（网络字节序，高位在前）
     */
    public static byte[] intToBytes(int value) {
        // ByteBuffer is big-endian by default, so 51 becomes {0, 0, 0, 51}.
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /**
     * 4 个字节（网络字节序）转 int
     */
    public static int bytesToInt(byte[] bytes) {
        // Reads the first four bytes; a shorter array throws BufferUnderflowException.
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * SHA-1 摘要，小写十六进制
     */
    public static String shaDigest(String text) throws NoSuchAlgorithmException {
        byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Constants.CHARSET));
        StringBuilder builder = new StringBuilder();
        for (byte b : digest) {
            // %02x keeps leading zeros, so each byte gives two characters and a SHA-1 digest 40.
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }
}
