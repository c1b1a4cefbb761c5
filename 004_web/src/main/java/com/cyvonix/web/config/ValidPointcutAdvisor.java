/*
 * Wires ValidMethodInterceptor as advice for every method of classes annotated with @Service, so
 * their @Valid arguments are checked on each call.
 */
package com.cyvonix.web.config;

import com.cyvonix.web.ValidMethodInterceptor;

import javax.annotation.PostConstruct;

import org.aopalliance.aop.Advice;
import org.springframework.aop.Pointcut;
import org.springframework.aop.support.AbstractPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

/**
 * 基于 spring 的 aop 处理，对 @Service 类的方法参数进行校验 <br/>
 */
@Configuration
public class ValidPointcutAdvisor extends AbstractPointcutAdvisor {

    private Pointcut pointcut;

    private Advice advice;

    /**
     * Both fields stay null until this runs after construction, and getPointcut and getAdvice
     * return them as they are.
     */
    @PostConstruct
    public void init(){
        // This matches the annotation on the class, not on the method, so every method of a
        // @Service bean is advised.
        this.pointcut = new AnnotationMatchingPointcut(Service.class);
        this.advice = new ValidMethodInterceptor();
    }

    @Override
    public Pointcut getPointcut() {
        return pointcut;
    }

    @Override
    public Advice getAdvice() {
        return advice;
    }


}
