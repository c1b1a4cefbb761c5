/*
 * Binds the worker ID used for generated IDs from configuration under the spring prefix,
 * defaulting to 0.
 */
package com.cyvonix.web.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * IdWorker 属性配置类。
 */
@ConfigurationProperties(prefix = "spring")
public class IdWorkerProperties {

    private long workerId = 0;

    public long getWorkerId() {
        return workerId;
    }

    public void setWorkerId(long workerId) {
        this.workerId = workerId;
    }

}
