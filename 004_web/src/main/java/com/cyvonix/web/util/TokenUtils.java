/*
 * Holds the current HTTP token and user token for the running thread. setTokenInfo sets both
 * together, and the getters read them until remove clears them.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.handler.AuthorityHandler;
import com.cyvonix.web.model.UserToken;

import javax.servlet.http.HttpServletRequest;

/**
 * @ClassName TokenUtils
 * @Description Token工具类
 */
public abstract class TokenUtils {
	
	/**用户HttpToken值*/
	private static final ThreadLocal<String> THREAD_HTTP_TOKEN = new InheritableThreadLocal<String>();
	
	/**用户token信息*/
	private static final ThreadLocal<UserToken> THREAD_USER_TOKEN = new InheritableThreadLocal<UserToken>();
	
	/**
	 * 获取用户HttpToken值
	 * @return
	 */
	public static String getHttpToken() {
		return THREAD_HTTP_TOKEN.get();
	}

	/**
	 * 获取用户token信息
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static <T extends UserToken> T getUserToken() {
		// The cast is unchecked, so asking for a different subtype than the one stored fails with
		// ClassCastException at the caller.
		return (T) THREAD_USER_TOKEN.get();
	}

	/**
	 * 获取用户token信息
	 * @return
	 */
	public static <T> T getUserToken(Class<T> clazz) {
		UserToken userToken = THREAD_USER_TOKEN.get();
		if(null!=userToken){
			// Converts the stored token to the requested class through OrikaUtils, and returns
			// null when no token is set.
			return OrikaUtils.map(userToken, clazz);
		}
		return null;
	}

	/**
	 * 设置用户token信息
	 * @param httpToken
	 * @param userToken
	 */
	public static void setTokenInfo(String httpToken, UserToken userToken) {
		// Because these values are inheritable, threads started after this call begin with the
		// same values.
		THREAD_HTTP_TOKEN.set(httpToken);
		THREAD_USER_TOKEN.set(userToken);
	}
	
	/**
	 * 通过 accessKey 签名后，由应用的 AuthorityHandler 授权，并以 X-AccessKey 为 HttpToken
	 * @param request
	 */
	public static void withAuthority(HttpServletRequest request) {
		AuthorityHandler authorityHandler = BeansContext.tryBean(AuthorityHandler.class);
		if (null != authorityHandler) {
			setTokenInfo(request.getHeader("X-AccessKey"), authorityHandler.authorize(request));
		}
	}

	/**
	 * 移除用户token信息
	 */
	public static void remove(){
		// A thread reused from a pool keeps the old values until this runs.
		THREAD_HTTP_TOKEN.set(null);
		THREAD_USER_TOKEN.set(null);
	}

}
