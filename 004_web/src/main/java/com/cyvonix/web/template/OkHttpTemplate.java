package com.cyvonix.web.template;

import com.cyvonix.web.enums.ContentType;
import com.cyvonix.web.enums.HttpMethod;
import com.cyvonix.web.model.HttpMessage;
import com.cyvonix.web.util.Assert;
import com.cyvonix.web.util.CoreUtils;
import com.cyvonix.web.util.JsonUtils;

import java.io.IOException;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * OkHttp 操作模板类。
 */
public class OkHttpTemplate {

    /**
     * OkHttp 客户端。
     */
    private OkHttpClient okHttpClient;

    public OkHttpTemplate(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    /**
     * 构建请求正文。
     *
     * @param message HTTP 消息
     * @return OkHttp 请求源正文
     */
    private RequestBody buildRequestBody(HttpMessage message) {
        // Only JSON is sent as JSON. Every other content type falls through to a form body.
        if (message.getContentType() == ContentType.JSON) {
            // JSON 类型。
            MediaType mediaType = MediaType.parse(ContentType.JSON.value());
            String bodyString = JsonUtils.serialize(message.getFormData());
            // If serialization yields null, an empty JSON body is sent instead of failing.
            if (Assert.isNull(bodyString)) {
                bodyString = "";
            }
            return RequestBody.create(mediaType, bodyString);
        }

        // 表单类型（默认）。
        MediaType mediaType = MediaType.parse(ContentType.FORM.value());
        String bodyString = "";
        // A null or empty body map sends an empty form body.
        if (Assert.notEmpty(message.getFormData())) {
            bodyString = CoreUtils.queryString(message.getFormData());
        }
        return RequestBody.create(mediaType, bodyString);
    }

    /**
     * 附加查询参数。
     *
     * @param builder OkHttp 请求构建者
     * @param message HTTP 消息
     */
    private void attachQuery(Request.Builder builder, HttpMessage message) {
        String url = message.getUrl();
        if (Assert.notEmpty(message.getQueryMap())) {
            String queryString = CoreUtils.queryString(message.getQueryMap());
            url = String.format("%s%s%s", url, url.contains("?") ? "&" : "?", queryString);
        }
        builder.url(url);
    }

    /**
     * 附加请求头。
     *
     * @param builder OkHttp 请求构建者
     * @param message HTTP 消息
     */
    private void attachHeader(Request.Builder builder, HttpMessage message) {
        if (null != message.getHeaderMap() && !message.getHeaderMap().isEmpty()) {
            // addHeader keeps earlier values of the same name instead of replacing them.
            message.getHeaderMap().forEach(builder::addHeader);
        }
    }

    /**
     * 构建请求。
     *
     * @param message HTTP 消息
     * @return OkHttp 请求
     */
    private Request buildRequest(HttpMessage message) {
        Request.Builder builder = new Request.Builder();
        // 设置访问 URL/查询参数。
        attachQuery(builder, message);
        // 附加请求头。
        attachHeader(builder, message);
        // 方法及正文。
        if (message.getMethod() == HttpMethod.GET) {
            // GET, DELETE and HEAD send no body, so the body map is ignored for them.
            builder.get();
        } else if (message.getMethod() == HttpMethod.POST) {
            builder.post(buildRequestBody(message));
        } else if (message.getMethod() == HttpMethod.PUT) {
            builder.put(buildRequestBody(message));
        } else if (message.getMethod() == HttpMethod.PATCH) {
            builder.patch(buildRequestBody(message));
        } else if (message.getMethod() == HttpMethod.DELETE) {
            builder.delete();
        } else if (message.getMethod() == HttpMethod.HEAD) {
            builder.head();
        }

        return builder.build();
    }

    /**
     * 执行 OkHttp 调用并返回响应（阻塞方法）。
     *
     * @param message HTTP 消息
     * @return OkHttp 响应
     */
    public Response execute(HttpMessage message) throws IOException {
        // The caller owns the returned Response and must close it to release the connection.
        return okHttpClient.newCall(buildRequest(message)).execute();
    }

    /**
     * 计划在将来的某个时间执行 OkHttp 调用并处理响应（非阻塞方法）。
     *
     * @param message  HTTP 消息
     * @param callback OkHttp 回调
     */
    public void enqueue(HttpMessage message, Callback callback) {
        okHttpClient.newCall(buildRequest(message)).enqueue(callback);
    }

}
