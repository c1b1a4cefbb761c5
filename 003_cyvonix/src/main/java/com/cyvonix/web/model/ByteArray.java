/*
 * Growable byte buffer: addValue appends raw bytes or a string's bytes in Constants.CHARSET and
 * returns this for chaining, and toBytes copies everything accumulated into a primitive array.
 */
package com.cyvonix.web.model;

import com.cyvonix.web.util.Constants;

import java.util.ArrayList;

/**
 * 字节数组
 */
public final class ByteArray {

    private final ArrayList<Byte> container = new ArrayList<>();

    /**
     * 转字节数组
     * @return 字节数组
     */
    public byte[] toBytes() {
        // An empty buffer yields a zero-length array.
        byte[] bytes = new byte[container.size()];
        for (int i = 0; i < container.size(); i++) {
            bytes[i] = container.get(i);
        }
        return bytes;
    }

    /**
     * 添加字节数组
     * @param value 字节数组
     * @return this
     */
    public ByteArray addValue(final byte[] value) {
        // A null array throws NullPointerException here, while the String overload skips null.
        for (byte v: value) {
            container.add(v);
        }
        return this;
    }

    /**
     * 添加字符串
     * @param value 字符串
     * @return this
     */
    public ByteArray addValue(final String value) {
        if (null != value) {
            addValue(value.getBytes(Constants.CHARSET));
        }
        return this;
    }

    /**
     * 字节数组长度
     * @return 字节数组长度
     */
    public int size() {
        return container.size();
    }
}
