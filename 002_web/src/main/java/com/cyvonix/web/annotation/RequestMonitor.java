package com.cyvonix.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求监控，可加载类或者方法上
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface RequestMonitor {
    /**
     * 需要监控请求
     *
     * @return
     */
    boolean hasRequest() default false;

    /**
     * 需要监控返回
     *
     * @return
     */
    boolean hasResponse() default false;
}
