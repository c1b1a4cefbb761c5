/*
 * Stand-in for the Weibo short URL server, https://api.weibo.com/2/short_url/shorten.json, as
 * ShortUrlUtils calls it. It is not the real service: it gives each long URL a short one made from
 * a running number, remembers it, and answers the same short URL for the same long one. A call
 * without source (the app key) or url_long gets the service's error reply, HTTP 400 with error
 * and error_code.
 */
package com.cyvonix.stubs;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Weibo short URL stand-in
 */
final class WeiboShortUrlStub implements Stubs.StandIn {

    private static final String PATH = "/2/short_url/shorten.json";

    /** long URL to short URL */
    private final Map<String, String> shortUrls = new HashMap<>();

    @Override
    public synchronized Stubs.Reply handle(Stubs.Call call) {
        if (!PATH.equals(call.path())) {
            throw error(404, 10014, "unknown api");
        }
        String source = call.params().get("source");
        if (null == source || source.isBlank()) {
            throw error(400, 10006, "no app key");
        }
        String longUrl = call.params().get("url_long");
        if (null == longUrl || longUrl.isBlank()) {
            throw error(400, 10016, "no long url");
        }
        String shortUrl = shortUrls.computeIfAbsent(longUrl,
                url -> "http://t.cn/A" + Long.toString(46656L + shortUrls.size(), 36));
        Map<String, Object> url = new LinkedHashMap<>();
        url.put("result", true);
        url.put("url_short", shortUrl);
        url.put("url_long", longUrl);
        url.put("object_type", "");
        url.put("type", 0);
        url.put("object_id", "");
        return new Stubs.Reply(200, Map.of("urls", List.of(url)));
    }

    private static Stubs.Fault error(int status, int code, String message) {
        return new Stubs.Fault(status, Map.of("error", message, "error_code", code, "request", PATH));
    }
}
