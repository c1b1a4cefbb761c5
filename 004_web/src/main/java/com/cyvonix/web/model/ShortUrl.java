/*
 * Mutable holder for one shortened-link record: a result flag, an int type, the short and long
 * link, and an object id and type, each with a plain getter and setter. ShortUrlUtils uses it as
 * the element type of the list it reads from the shorten response, and returns the first element.
 */
package com.cyvonix.web.model;

public class ShortUrl {

    /**
     * Stays false until setResult is called.
     */
    private boolean result;
    private int type;
    private String url_short;
    private String url_long;
    private String object_id;
    private String object_type;

    public boolean isResult() {
        return result;
    }

    public int getType() {
        return type;
    }

    /**
     * @return 短链接
     */
    public String getUrl_short() {
        return url_short;
    }

    /**
     * @return 原始长链接
     */
    public String getUrl_long() {
        return url_long;
    }

    public String getObject_id() {
        return object_id;
    }

    public String getObject_type() {
        return object_type;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUrl_short(String url_short) {
        this.url_short = url_short;
    }

    public void setUrl_long(String url_long) {
        this.url_long = url_long;
    }

    public void setObject_id(String object_id) {
        this.object_id = object_id;
    }

    public void setObject_type(String object_type) {
        this.object_type = object_type;
    }
}
