/*
 * Checks access to Spring MVC controller methods that carry @Authentication, on the method or on
 * its class, before they run. preHandle finds the annotation and looks up the configured
 * Authenticator bean. It then tries a token, an access-key signature, anonymous access and finally
 * the authenticator's own fallback, in that order, and stops at the first one that passes. A
 * passed token check stores the token and user through TokenUtils for the rest of the request, and
 * afterCompletion clears that stored state.
 */
package com.cyvonix.web;

import com.cyvonix.web.annotation.Authentication;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.handler.Authenticator;
import com.cyvonix.web.model.UserToken;
import com.cyvonix.web.util.Assert;
import com.cyvonix.web.util.BeansContext;
import com.cyvonix.web.util.TokenUtils;
import com.cyvonix.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.util.StringUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * <p>鉴权拦截器</p>
 */
public class AuthenticationInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // Handlers that are not controller methods, such as resource handlers, are let through
        // without any check.
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        // 优先判断方法上的注解
        Authentication annotation = AnnotatedElementUtils.getMergedAnnotation(handlerMethod.getMethod(), Authentication.class);
        // 如果方法上的注解为空 则获取类的注解
        if (null == annotation) {
            // The method-level annotation wins, and the class is only consulted when the method
            // has none; the merged lookup also finds @Authentication used as a meta-annotation.
            annotation = AnnotatedElementUtils.getMergedAnnotation(handlerMethod.getBeanType(), Authentication.class);
        }
        // 如果标记了注解，则判断是否具有权限
        if (null == annotation) {
            // No annotation on either the method or the class means the endpoint is open.
            return true;
        }

        // 获取配置中的鉴权器
        Authenticator<?> authenticator;
        // A non-blank name selects the bean by name as well as by type; otherwise the lookup is by
        // type alone.
        if (StringUtils.hasText(annotation.name())) {
            authenticator = BeansContext.getBean(annotation.name(), annotation.authenticator());
        } else {
            authenticator = BeansContext.getBean(annotation.authenticator());
        }

        // 鉴权支持：优先用Authorization Bearer标准格式；如果没有，则依次降级尝试Token Header，parameter，cookie
        String httpToken = request.getHeader("Authorization");
        // Example: "Bearer abc" becomes "abc". An Authorization value without the Bearer prefix is
        // not blank, so it is used as the token unchanged.
        if (Assert.notBlank(httpToken) && httpToken.startsWith("Bearer ")) {
            httpToken = httpToken.substring("Bearer ".length());
        }
        // Each fallback runs only while no non-blank token has been found, so the first source
        // that has one wins.
        if (Assert.isBlank(httpToken)) {
            httpToken = request.getHeader("Token");
        }
        if (Assert.isBlank(httpToken)) {
            httpToken = request.getParameter("token");
        }
        if (Assert.isBlank(httpToken)) {
            httpToken = WebUtils.getCookieValue(request, "token");
        }

        // 根据Token鉴权
        if (Assert.notBlank(httpToken)) {
            // A null UserToken does not reject the request; it falls through to the access-key,
            // anonymous and fallback paths.
            UserToken userToken = authenticator.authenticate(request, httpToken);
            if (Assert.notNull(userToken)) {
                // 设置权限信息，并执行业务权限的验证方式
                TokenUtils.setTokenInfo(httpToken, userToken);
                try {
                    // This overload checks the annotation's scopes against the token just stored,
                    // and an exception from it rejects the request.
                    authenticator.authenticate(request, annotation.scopes());
                } catch (Exception ex) {
                    // A refused check clears it again, as afterCompletion will not run.
                    TokenUtils.remove();
                    throw ex;
                }
                return true;
            }
        }

        // 通过pair方式鉴权
        if (annotation.useAccessKey()) {
            String accessKey = request.getHeader("X-AccessKey");
            String signature = request.getHeader("X-Signature");
            String timestamp = request.getHeader("X-Timestamp");
            // All three headers must be non-blank, or the pair path is skipped rather than
            // failing. The return value of authenticate is not read here, so only an exception
            // from it stops this path.
            if (!Assert.anyBlank(accessKey, signature, timestamp)) {
                authenticator.authenticate(request, accessKey, signature, timestamp);
                // 通过pair签名的，设置权限
                TokenUtils.withAuthority(request);
                return true;
            }
        }

        // 最终，无鉴权尝试
        if (annotation.useAnonymous()) {
            // Anonymous access is checked only after both credential paths, so a request with
            // valid credentials still gets its authority stored.
            return true;
        }

        // 未鉴权通过，交由鉴权器兜底处理，否则抛出未经授权异常
        if(authenticator.authenticate(request, response)){
            return true;
        }else{
            throw new UnauthorizedException(annotation.unauthorized(), "Unauthorized for HTTP request with URI: "+request.getServletPath());
        }

    }

    /**
     * This always runs once preHandle has returned true, so authority stored during the request is
     * cleared before the thread serves another one.
     * A preHandle that throws after storing it clears it itself.
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // cleanup
        TokenUtils.remove();
    }

}
