package com.cyvonix.web.exception;

/**
 * A refused permission carrying the HTTP status that the handlers answer with; the root handler
 * answers it as any PermissionException, with 403.
 */
public class NoPermissionException extends PermissionException {

    private final int status;

    public NoPermissionException(int status, String message) {
        super(message);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
