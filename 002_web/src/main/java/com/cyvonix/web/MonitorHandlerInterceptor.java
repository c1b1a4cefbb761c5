/*
 * Times and records requests to handlers marked with @RequestMonitor on the method or its class.
 * preHandle creates a LogRecord with a start time and stores it as a request attribute keyed by
 * the LogRecord class name. MonitorMethodInterceptor may add the call's arguments and result to
 * that same record. afterCompletion fills in request, response and user details, computes the
 * elapsed time and hands the record to a MonitorLogger bean if there is one.
 */
package com.cyvonix.web;

import com.cyvonix.web.annotation.RequestMonitor;
import com.cyvonix.web.configurer.IdWorkerConfiguration;
import com.cyvonix.web.handler.MonitorLogger;
import com.cyvonix.web.model.LogRecord;
import com.cyvonix.web.util.BeansContext;
import com.cyvonix.web.util.TokenUtils;
import com.cyvonix.web.util.WebUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * <p>监控拦截器</p>
 */
public class MonitorHandlerInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        if (!(handler instanceof HandlerMethod)) {
            return true;
        }
        HandlerMethod handlerMethod = (HandlerMethod) handler;
        // Plain AnnotationUtils lookup; the method's annotation takes precedence over the class's.
        RequestMonitor annotation = AnnotationUtils.getAnnotation(handlerMethod.getMethod(), RequestMonitor.class);
        if (null == annotation) {
            annotation = AnnotationUtils.getAnnotation(handlerMethod.getBeanType(), RequestMonitor.class);
        }
        // 如果有此注解，设置log
        if (null != annotation) {
            LogRecord logRecord = new LogRecord();
            logRecord.setStartTime(System.currentTimeMillis());
            request.setAttribute(LogRecord.class.getName(), logRecord);
        }
        // Monitoring never blocks a request, with or without the annotation.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) throws Exception {
        // The attribute exists only if preHandle saw the annotation, so unmonitored requests skip
        // everything below; instanceof also rejects a null attribute.
        Object attribute = request.getAttribute(LogRecord.class.getName());
        if (attribute instanceof LogRecord) {
            LogRecord logRecord = (LogRecord) attribute;
            // 更新信息
            logRecord.setWorker(IdWorkerConfiguration.workerId);
            logRecord.setMethod(request.getMethod());
            logRecord.setScheme(request.getScheme());
            logRecord.setHost(request.getServerName());
            logRecord.setPort(request.getServerPort());
            logRecord.setPath(request.getRequestURI());
            logRecord.setIpAddr(WebUtils.getIpAddr(request));
            logRecord.setProtocol(request.getProtocol());
            logRecord.setUserAgent(WebUtils.getUserAgent(request));
            logRecord.setUserToken(TokenUtils.getUserToken());
            logRecord.setEndTime(System.currentTimeMillis());
            // Example: a start of 1000 and an end of 1250 give a useTime of 250 ms.
            logRecord.setUseTime(logRecord.getEndTime() - logRecord.getStartTime());
            logRecord.setStatus(response.getStatus());

            // 如果存在实现，则调用
            MonitorLogger monitorLogger = BeansContext.tryBean(MonitorLogger.class);
            if (null != monitorLogger) {
                monitorLogger.publish(logRecord);
            }
        }
    }


}
