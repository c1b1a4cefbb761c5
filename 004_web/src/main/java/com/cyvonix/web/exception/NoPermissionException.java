package com.cyvonix.web.exception;

/**
 * Unchecked exception carrying the HTTP status that the handlers answer with.
 */
public class NoPermissionException extends RuntimeException {

    private final int status;

    public NoPermissionException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
