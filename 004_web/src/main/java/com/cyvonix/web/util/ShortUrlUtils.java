/*
 * Sends the app key and the URL-encoded long link as query parameters to a fixed shorten endpoint.
 * OkHttpUtils maps the reply into a private wrapper holding a list of ShortUrl, and the first
 * entry is returned.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.model.HttpMessage;
import com.cyvonix.web.model.ShortUrl;

import java.util.List;

import org.springframework.util.CollectionUtils;

public abstract class ShortUrlUtils {

    private static final String SHORTURL = "https://api.weibo.com/2/short_url/shorten.json";

    private static class ShortenModel {
        private List<ShortUrl> urls;

        public List<ShortUrl> getUrls() {
            return urls;
        }

        public void setUrls(List<ShortUrl> urls) {
            this.urls = urls;
        }
    }

    public static ShortUrl shorten(String appkey, String url) {
        try {
            // 组装HTTP Request(URL + messages)
            HttpMessage message = HttpMessage.builder().url(SHORTURL).build()
                    .addQuery("source", appkey)
                    .addQuery("url_long", WebUtils.urlEncoder(url));
            // 发送并返回数据
            ShortenModel response = OkHttpUtils.execute(message, ShortenModel.class);
            // A missing or empty list becomes an error. A null response also fails here and is
            // rewrapped below.
            if (CollectionUtils.isEmpty(response.urls)) {
                throw new RuntimeException("Param error, see doc for more info");
            } else {
                return response.getUrls().get(0);
            }
        } catch (Exception ex) {
            // Every failure, including the one thrown above, leaves as a RuntimeException that
            // keeps the original message and cause.
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
