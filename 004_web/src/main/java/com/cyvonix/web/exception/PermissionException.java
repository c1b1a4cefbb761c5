/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.cyvonix.web.exception;

public class PermissionException extends RuntimeException {

    public PermissionException(String msg) {
        super(msg);
    }
}
