/*
 * Bound from okhttp.* properties; each field's initializer applies when its key is absent.
 */
package com.cyvonix.web.config;

import lombok.Getter;
import lombok.Setter;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * OkHttp 属性配置类，默认值同 OkHttp。
 */
@Getter
@Setter
@ConfigurationProperties(prefix = "okhttp")
public class OkHttpProperties {

    /**
     * 超时（秒）
     */
    private long connectTimeout = 10;
    /**
     * Read and write timeouts are in seconds like connectTimeout.
     */
    private long readTimeout = 10;
    private long writeTimeout = 10;
    private boolean followRedirects = true;
    private boolean followSslRedirects = true;
    private boolean retryOnConnectionFailure = true;
    /**
     * 连接池，未配置时用 OkHttp 默认连接池
     */
    private Pool pool;

    @Getter
    @Setter
    public static class Pool {
        /**
         * Applies only when okhttp.pool is configured; then each unset field keeps its default of
         * 5.
         */
        private int maxIdleConnections = 5;
        /**
         * 保持时间（分钟）
         */
        private long keepAliveDuration = 5;
    }
}
