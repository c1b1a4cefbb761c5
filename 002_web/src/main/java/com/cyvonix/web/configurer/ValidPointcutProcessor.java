/*
 * Proxies beans whose class carries @Validated so their methods pass through
 * ValidMethodInterceptor. It runs as the last of the three advising post-processors.
 */
package com.cyvonix.web.configurer;

import com.cyvonix.web.ValidMethodInterceptor;

import org.springframework.aop.Pointcut;
import org.springframework.aop.framework.autoproxy.AbstractBeanFactoryAwareAdvisingPostProcessor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;
import org.springframework.validation.annotation.Validated;

@Configuration
public class ValidPointcutProcessor extends AbstractBeanFactoryAwareAdvisingPostProcessor implements InitializingBean {
    @Override
    public void afterPropertiesSet() throws Exception {
        // true also finds @Validated on superclasses, interfaces or as a meta-annotation.
        Pointcut pointcut = new AnnotationMatchingPointcut(Validated.class, true);
        this.advisor = new DefaultPointcutAdvisor(pointcut, new ValidMethodInterceptor());
        setOrder(1);
    }
}
