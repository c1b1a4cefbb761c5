/*
 * Publishes a worker id for ID generation as a static field. When Spring passes the Environment,
 * the field is filled from spring.workerId, or 0 if that property is absent, but only while it is
 * still -1.
 */
package com.cyvonix.web.configurer;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * ID生成器配置
 *
 */
@Configuration
public class IdWorkerConfiguration implements EnvironmentAware {
    public static long workerId = -1;

    @Override
    public void setEnvironment(Environment environment) {
        if (workerId == -1) {
            workerId = environment.getProperty("spring.workerId", Long.class, 0L);
        }
    }
}
