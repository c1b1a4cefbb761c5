/*
 * Collects bytes from byte arrays and strings, in the order they are added, into a growable list
 * and copies them out as a primitive array.
 */
package com.cyvonix.webkit.model;

import com.cyvonix.web.util.Constants;

import java.util.ArrayList;

public final class ByteArray {

    private ArrayList<Byte> container;

    public ByteArray(){
        container = new ArrayList<>();
    }

    /**
     * Each call returns a new array, so later additions do not change an array already returned.
     */
    public byte[] toBytes() {
        byte[] bytes = new byte[container.size()];
        for (int i = 0; i < container.size(); i++) {
            bytes[i] = container.get(i);
        }
        return bytes;
    }

    /**
     * A null array throws NullPointerException when the loop iterates it.
     */
    public ByteArray addValue(byte[] value) {
        for (byte v : value) {
            container.add(v);
        }
        return this;
    }

    /**
     * A null string is skipped rather than rejected; other strings are encoded with
     * Constants.CHARSET.
     */
    public ByteArray addValue(String value) {
        if(null != value) {
            addValue(value.getBytes(Constants.CHARSET));
        }
        return this;
    }

    public int size() {
        return container.size();
    }

}
