/*
 * Shares one configured Jackson mapper between two conversions that fail differently. serialize
 * swallows any error and returns null. deserialize wraps the error in an unchecked
 * RuntimeException that keeps the message and cause, so callers such as OkHttpUtils need no
 * checked handling.
 */
package com.cyvonix.web.util;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.json.JsonMapper;

/**
 * JSON 工具（Jackson）
 */
public abstract class JsonUtils {

    /**
     * 远程应答常带有模型没有的字段，字段名大小写也不一致
     */
    private static final ObjectMapper MAPPER = JsonMapper.builder()
            .disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES)
            .enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
            .build();

    /**
     * 序列化，失败时返回 null
     */
    public static String serialize(Object object) {
        try {
            return MAPPER.writeValueAsString(object);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 反序列化
     */
    public static <T> T deserialize(String json, Class<T> clazz) {
        try {
            // With the mapper's settings, {"NAME":"a","extra":1} fills a name property and ignores
            // extra instead of failing.
            return MAPPER.readValue(json, clazz);
        } catch (Exception ex) {
            throw new RuntimeException(ex.getMessage(), ex);
        }
    }
}
