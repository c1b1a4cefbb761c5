package com.cyvonix.web.annotation;

import com.cyvonix.web.handler.Authenticator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 验证认证 <br/>
 * 可以标注 类和方法上
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface Authentication {

    /**
     * scope 名称
     */
    String name() default "";

    /**
     * 指定 scope 的值
     */
    String[] scopes() default {};

    /**
     * 指定该方法的验证权限实现类
     */
    Class<? extends Authenticator> authenticator() default Authenticator.class;

    /**
     * 返回未授权的状态码，默认为 401
     */
    int unauthorized() default 401;

    /**
     * 表明是否通过 apikey 验证，默认不使用
     */
    boolean useAccessKey() default false;

}
