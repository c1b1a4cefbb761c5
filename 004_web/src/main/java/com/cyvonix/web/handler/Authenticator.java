/*
 * Checks callers by token, by access key with signature and timestamp, or by required scopes; each
 * default accepts the call without throwing, but the last resort refuses.
 */
package com.cyvonix.web.handler;

import com.cyvonix.web.exception.NoPermissionException;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.model.UserToken;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * @Description: 身份认证
 */
public interface Authenticator<T extends UserToken> {

    /**
     * The default returns null, so an implementation must override this to produce a user.
     */
    default T authenticate(HttpServletRequest request, String token) throws UnauthorizedException {
        return null;
    }

    default void authenticate(HttpServletRequest request, String accessKey, String signature, String timestamp) throws UnauthorizedException {
    }

    default void authenticate(HttpServletRequest request, String[] scopes) throws NoPermissionException {
    }

    /**
     * The last resort once every other check has failed; false lets the caller answer 401.
     */
    default boolean authenticate(HttpServletRequest request, HttpServletResponse response) {
        return false;
    }

}
