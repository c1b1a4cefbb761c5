/*
 * Registers a bean post-processor that wraps beans whose class is annotated with @Service in
 * proxies carrying ServiceMethodInterceptor, so their method arguments are validated on each call.
 */
package com.cyvonix.web.configurer;

import com.cyvonix.web.ServiceMethodInterceptor;

import org.springframework.aop.Pointcut;
import org.springframework.aop.framework.autoproxy.AbstractBeanFactoryAwareAdvisingPostProcessor;
import org.springframework.aop.support.DefaultPointcutAdvisor;
import org.springframework.aop.support.annotation.AnnotationMatchingPointcut;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.context.annotation.Configuration;
import org.springframework.stereotype.Service;

@Configuration
public class ServicePointcutProcessor extends AbstractBeanFactoryAwareAdvisingPostProcessor implements InitializingBean {

  @Override
  public void afterPropertiesSet() throws Exception {
    // The true flag makes the pointcut also match @Service found through inheritance.
    Pointcut pointcut = new AnnotationMatchingPointcut(Service.class, true);
    // The inherited advisor field is what gets applied to matching beans, so it must be set here
    // during initialisation.
    this.advisor = new DefaultPointcutAdvisor(pointcut, new ServiceMethodInterceptor());
  }
}
