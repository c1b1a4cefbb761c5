/*
 * Mutable description of one HTTP request, filled through the Lombok builder or through the add
 * methods, which return this so that calls can be chained.
 */
package com.cyvonix.web.model;

import com.cyvonix.web.enums.ContentType;
import com.cyvonix.web.enums.HttpMethod;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * @Description: HTTP消息
 */
@Getter
@Setter
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class HttpMessage {

    private String url;
    /**
     * Builder.Default makes builder-made instances start with GET, JSON and empty
     * insertion-ordered maps instead of null, so the add methods work on them.
     */
    @Builder.Default
    private HttpMethod method = HttpMethod.GET;
    @Builder.Default
    private ContentType contentType = ContentType.JSON;
    @Builder.Default
    private Map<String, String> queryMap = new LinkedHashMap<>();
    @Builder.Default
    private Map<String, String> headerMap = new LinkedHashMap<>();
    @Builder.Default
    private Map<String, Object> formData = new LinkedHashMap<>();
    private String content;

    /**
     * 添加请求参数
     */
    public HttpMessage addQuery(String key, String value) {
        // A repeated key replaces the earlier value, and LinkedHashMap keeps the order in which
        // keys were first added.
        this.queryMap.put(key, value);
        return this;
    }

    /**
     * 添加请求头
     */
    public HttpMessage addHeader(String key, String value) {
        this.headerMap.put(key, value);
        return this;
    }

    /**
     * 添加表单数据
     */
    public HttpMessage addFromData(String key, Object value) {
        this.formData.put(key, value);
        return this;
    }
}
