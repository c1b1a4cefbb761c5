/*
 * Has a single method, so a method reference such as LOGS::add implements it.
 */
package com.cyvonix.web.handler;

import com.cyvonix.web.model.LogRecord;

/**
 * 监控日志发布，由应用实现
 */
public interface MonitorLogger {

    void publish(LogRecord logRecord);
}
