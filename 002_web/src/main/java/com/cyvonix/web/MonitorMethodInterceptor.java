/*
 * AOP advice that adds a monitored method's arguments and return value to the LogRecord that
 * MonitorHandlerInterceptor placed on the current HTTP request. It finds @RequestMonitor on the
 * most specific target method or its class. It acts only when the annotation asks for the request
 * or the response, a servlet request is bound to the thread, and the record attribute exists. In
 * every other case the call simply proceeds.
 */
package com.cyvonix.web;

import com.cyvonix.web.annotation.RequestMonitor;
import com.cyvonix.web.model.LogRecord;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.springframework.aop.support.AopUtils;
import org.springframework.util.ClassUtils;
import org.springframework.web.context.request.RequestAttributes;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * <p>MONITOR方法拦截器</p>
 */
public class MonitorMethodInterceptor implements MethodInterceptor {

    @Override
    public Object invoke(MethodInvocation invocation) throws Throwable {
        // here check the proxy.this
        if (null == invocation.getThis()) {
            return null;
        }
        Class<?> targetClass = AopUtils.getTargetClass(invocation.getThis());
        // Resolves the implementation method on the real target class, so annotations on the
        // class's own method are seen even when the call comes through an interface.
        Method targetMethod = ClassUtils.getMostSpecificMethod(invocation.getMethod(), targetClass);
        // try get the method annotation
        RequestMonitor annotation = targetMethod.getAnnotation(RequestMonitor.class);
        if (null == annotation) {
            annotation = targetClass.getAnnotation(RequestMonitor.class);
        }
        // @RequestMonitor需要有log record，同时要有2选一的条件，才能继续。
        if (null != annotation && ( annotation.hasRequest() || annotation.hasResponse() )) {
            // This is null on a thread with no bound request, such as a background task, and then
            // nothing is recorded.
            RequestAttributes requestAttributes = RequestContextHolder.getRequestAttributes();
            if (null != requestAttributes) {
                HttpServletRequest request = ((ServletRequestAttributes) requestAttributes).getRequest();
                Object attribute = request.getAttribute(LogRecord.class.getName());
                // log records 不为空
                if(attribute instanceof LogRecord) {
                    LogRecord logRecord = (LogRecord) attribute;
                    // 此处需要区分一下，是否需要request
                    if (annotation.hasRequest()) {
                        // Keys are the reflected parameter names in declaration order, which the
                        // LinkedHashMap keeps; the values are the argument references themselves.
                        Map<String, Object> parameterMap = new LinkedHashMap<>();
                        Object[] arguments = invocation.getArguments();
                        Parameter[] parameters = invocation.getMethod().getParameters();
                        for (int i = 0; i < parameters.length; i++) {
                            parameterMap.put(parameters[i].getName(), arguments[i]);
                        }
                        logRecord.setRequest(parameterMap);
                    }
                    // 判断是否需要response
                    if (annotation.hasResponse()) {
                        // The result is stored, then returned to the caller; an exception from
                        // proceed propagates and leaves the response unset.
                        logRecord.setResponse(invocation.proceed());
                        return logRecord.getResponse();
                    }
                }
            }
        }
        // The path for unannotated methods, or when there is no request or record.
        return invocation.proceed();
    }

}
