/*
 * Turns on request monitoring when a MonitorLogger bean exists. It registers
 * MonitorHandlerInterceptor for MVC requests and, as an advising bean post-processor, proxies
 * @Controller beans so their methods run through MonitorMethodInterceptor.
 */
package com.cyvonix.web.configurer;

import com.cyvonix.web.MonitorHandlerInterceptor;
import com.cyvonix.web.MonitorMethodInterceptor;
import com.cyvonix.web.handler.MonitorLogger;

import org.springframework.aop.Pointcut;
import org.springframework.aop.framework.autoproxy.AbstractBeanFactoryAwareAdvisingPostProcessor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Controller;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
@ConditionalOnBean(MonitorLogger.class)
public class MonitorPointcutProcessor extends AbstractBeanFactoryAwareAdvisingPostProcessor implements WebMvcConfigurer, InitializingBean {
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // order(-1) places this interceptor ahead of interceptors left at the default order 0.
        registry.addInterceptor(new MonitorHandlerInterceptor()).order(-1);
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // true makes the class check also search superclasses, interfaces and meta-annotations, so
        // @RestController classes match too.
        Pointcut pointcut = new AnnotationMatchingPointcut(Controller.class, true);
        this.advisor = new DefaultPointcutAdvisor(pointcut, new MonitorMethodInterceptor());
        // Post-processor order -1 runs before the retry (0) and validation (1) processors, so this
        // advice is added to a shared proxy first.
        setOrder(-1);
    }
}
