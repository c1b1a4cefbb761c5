/*
 * Splits one failure into a client-facing part and a cause-derived part: getSummary and getDetails
 * read only the Throwable state set by the constructors, so the one-argument constructor always
 * yields null details. The status field cannot be set, so every instance reports 400.
 */
package com.cyvonix.web.exception;

import org.springframework.http.HttpStatus;

/**
 * Unchecked business failure; the handlers answer it with its status, 400.
 */
public class BusinessException extends RuntimeException {

    private final int status = HttpStatus.BAD_REQUEST.value();

    public BusinessException(String message) {
        super(message);
    }

    public BusinessException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getStatus() {
        return status;
    }

    /**
     * 面向客户端的信息
     */
    public String getSummary() {
        return getMessage();
    }

    /**
     * 原因的信息，没有原因时为 null
     */
    public String getDetails() {
        return null == getCause() ? null : getCause().getMessage();
    }
}
