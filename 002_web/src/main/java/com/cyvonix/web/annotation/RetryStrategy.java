package com.cyvonix.web.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 重试策略
 *
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RetryStrategy {
    /**
     * 重试次数
     *
     * @return
     */
    int retryTimes() default 3;

    /**
     * 每次重试后默认休眠时间，默认1000毫秒
     *
     * @return
     */
    long sleepMills() default 1000L;

    /**
     * 休眠递增时间，设定为0为固定等待休眠策略
     *
     * @return
     */
    long increment() default 0L;
}
