/*
 * The HTTP request methods a caller can choose from.
 */
package com.cyvonix.web.enums;

/**
 * http 请求方式
 */
public enum HttpMethod {

    GET, POST, PUT, PATCH, DELETE, HEAD

}
