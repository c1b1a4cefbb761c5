/*
 * Builds one OkHttpClient from bound OkHttp properties and exposes it, wrapped in an
 * OkHttpTemplate, as beans.
 */
package com.cyvonix.web.config;

import com.cyvonix.web.template.OkHttpTemplate;

import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * OkHttp 配置。
 */
@Configuration
@EnableConfigurationProperties(OkHttpProperties.class)
public class OkHttpConfiguration {

    @Resource
    private OkHttpProperties okHttpProperties;

    /**
     * OkHttpClient Bean。
     */
    @Bean
    public OkHttpClient okHttpClient() {
        ConnectionPool connectionPool;
        // Without pool settings, OkHttp's default connection pool is used; the configured
        // keep-alive duration is read as minutes.
        if (null != okHttpProperties.getPool()) {
            connectionPool = new ConnectionPool(
                    okHttpProperties.getPool().getMaxIdleConnections(),
                    okHttpProperties.getPool().getKeepAliveDuration(),
                    TimeUnit.MINUTES);
        } else {
            connectionPool = new ConnectionPool();
        }

        // Connect, read and write timeouts are read as seconds, and the redirect and retry flags
        // are copied straight from the properties.
        return new OkHttpClient()
                .newBuilder()
                .connectionPool(connectionPool)
                .connectTimeout(okHttpProperties.getConnectTimeout(), TimeUnit.SECONDS)
                .readTimeout(okHttpProperties.getReadTimeout(), TimeUnit.SECONDS)
                .writeTimeout(okHttpProperties.getWriteTimeout(), TimeUnit.SECONDS)
                .followRedirects(okHttpProperties.isFollowRedirects())
                .followSslRedirects(okHttpProperties.isFollowSslRedirects())
                .retryOnConnectionFailure(okHttpProperties.isRetryOnConnectionFailure())
                .build();
    }

    /**
     * OkHttpTemplate Bean。
     */
    @Bean
    public OkHttpTemplate okHttpTemplate() {
        // Because Spring proxies @Configuration classes, this call returns the existing client
        // bean instead of building a second client and pool.
        return new OkHttpTemplate(okHttpClient());
    }

}
