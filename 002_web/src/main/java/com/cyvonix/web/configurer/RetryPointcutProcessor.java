/*
 * Proxies any bean that has methods annotated @RetryStrategy, so calls to those methods go through
 * RetryMethodInterceptor; other methods of the bean are not advised.
 */
package com.cyvonix.web.configurer;

import com.cyvonix.web.RetryMethodInterceptor;
import com.cyvonix.web.annotation.RetryStrategy;

import org.springframework.aop.Pointcut;
import org.springframework.aop.framework.autoproxy.AbstractBeanFactoryAwareAdvisingPostProcessor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class RetryPointcutProcessor extends AbstractBeanFactoryAwareAdvisingPostProcessor implements InitializingBean {
    @Override
    public void afterPropertiesSet() throws Exception {
        // A null class annotation lets every class qualify; only the method-level @RetryStrategy
        // decides.
        Pointcut pointcut = new AnnotationMatchingPointcut(null, RetryStrategy.class);
        this.advisor = new DefaultPointcutAdvisor(pointcut, new RetryMethodInterceptor());
        // Order 0 places this processor between monitoring (-1) and validation (1).
        setOrder(0);
    }
}
