/*
 * Static bridge to the Spring container. Spring calls setApplicationContext once this bean is
 * created, storing the context in a static field that getBean and tryBean read. getBean needs that
 * call to have happened and lets Spring's exceptions through for a missing bean. tryBean instead
 * yields null before the context exists or when no such bean is defined.
 */
package com.cyvonix.web.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Configuration;

/**
 * 持有 ApplicationContext，供静态工具获取 Bean
 */
@Configuration
public class BeansContext implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        BeansContext.context = applicationContext;
    }

    public static <T> T getBean(Class<T> clazz) {
        return context.getBean(clazz);
    }

    public static <T> T getBean(String name, Class<T> clazz) {
        return context.getBean(name, clazz);
    }

    /**
     * 没有上下文或没有该 Bean 时返回 null
     */
    public static <T> T tryBean(Class<T> clazz) {
        return null == context ? null : context.getBeanProvider(clazz).getIfAvailable();
    }
}
