/*
 * Checks callers by token, by access key with signature and timestamp, or by required scopes; each
 * default accepts the call without throwing.
 */
package com.cyvonix.web.handler;

import com.cyvonix.web.exception.NoPermissionException;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.model.UserToken;

/**
 * @Description: 身份认证
 */
public interface Authenticator<T extends UserToken> {

    /**
     * The default returns null, so an implementation must override this to produce a user.
     */
    default T authenticate(String token) throws UnauthorizedException {
        return null;
    }

    default void authenticate(String accessKey, String signature, String timestamp) throws UnauthorizedException {
    }

    default void authenticate(String[] scopes) throws NoPermissionException {
    }

}
