package com.cyvonix.web.annotation;

import com.cyvonix.web.handler.Authenticator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 认证
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Authentication {
    /**
     * 名称，用于支持多认证对象
     *
     * @return
     */
    String name() default "";

    /**
     * 认证时判断是否拥有权限范围
     *
     * @return
     */
    String[] scopes() default {};

    /**
     * 认证器，需要继承Authenticator接口
     *
     * @return
     */
    Class<? extends Authenticator> authenticator() default Authenticator.class;

    /**
     * httpStatus状态码，默认401
     *
     * @return
     */
    int unauthorized() default 401;

    /**
     * 使用accessKey认证，默认不使用
     *
     * @return
     */
    boolean useAccessKey() default false;

    /**
     * 使用匿名认证
     *
     * @return
     */
    boolean useAnonymous() default false;
}
