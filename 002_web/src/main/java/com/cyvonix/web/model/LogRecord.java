/*
 * Mutable Lombok bean that is filled field by field over one request. The monitor test reads it
 * back through the getters.
 */
package com.cyvonix.web.model;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * 请求监控记录，由监控拦截器与异常处理器填写
 */
@Getter
@Setter
@ToString
public class LogRecord {

    private long startTime;
    /**
     * The monitor test expects useTime to equal endTime minus startTime and startTime to be
     * positive.
     */
    private long endTime;
    /**
     * 耗时（毫秒）
     */
    private long useTime;
    private long worker;
    private String method;
    private String scheme;
    private String host;
    private int port;
    private String path;
    private String ipAddr;
    private String protocol;
    private String userAgent;
    /**
     * Caller resolved by the authenticator; for the Token header "t" it is User("t").
     */
    private UserToken userToken;
    private int status;
    /**
     * 方法参数，按参数名
     */
    private Object request;
    /**
     * 方法返回值或异常应答
     */
    private Object response;
}
