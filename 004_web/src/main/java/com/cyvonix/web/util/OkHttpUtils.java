/*
 * Sends an HttpMessage through the container's OkHttpTemplate when BeansContext finds one,
 * otherwise through a static template over a default OkHttpClient. It then reads a successful JSON
 * body into the requested class. Remote failures surface as OkHttpException: a non-2xx reply keeps
 * the remote code, and an I/O error becomes 503.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.exception.OkHttpException;
import com.cyvonix.web.model.HttpMessage;
import com.cyvonix.web.template.OkHttpTemplate;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.springframework.http.HttpStatus;

/**
 * 发送 HTTP 消息并把 JSON 应答读为对象
 */
public abstract class OkHttpUtils {

    /**
     * 没有 OkHttpTemplate Bean 时使用
     */
    private static final OkHttpTemplate DEFAULT_TEMPLATE = new OkHttpTemplate(new OkHttpClient());

    public static <T> T execute(HttpMessage message, Class<T> clazz) {
        OkHttpTemplate template = BeansContext.tryBean(OkHttpTemplate.class);
        if (null == template) {
            template = DEFAULT_TEMPLATE;
        }
        // try-with-resources closes the response, releasing its connection, on every path
        // including the throw below.
        try (Response response = template.execute(message)) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || null == body) {
                throw new OkHttpException(response.code(), "Remote call failed: " + response.message());
            }
            // Errors from JsonUtils are plain RuntimeExceptions and pass through uncaught, not as
            // OkHttpException; an IOException while reading the body becomes 503.
            return JsonUtils.deserialize(body.string(), clazz);
        } catch (IOException ex) {
            throw new OkHttpException(HttpStatus.SERVICE_UNAVAILABLE.value(), ex.getMessage());
        }
    }
}
