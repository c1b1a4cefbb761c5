/*
 * Declares one contract that derives an access token from an incoming servlet HTTP request.
 */
package com.cyvonix.web.handler;

import com.cyvonix.web.model.AccessToken;

import javax.servlet.http.HttpServletRequest;

public interface AuthorityHandler {
    AccessToken authorize(HttpServletRequest request);
}
