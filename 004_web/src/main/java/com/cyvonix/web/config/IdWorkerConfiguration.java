/*
 * Registers an IdWorkerTemplate built from the bound IdWorkerProperties, and records a worker id
 * read from the environment into a static field.
 */
package com.cyvonix.web.config;

import com.cyvonix.web.template.IdWorkerTemplate;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;

/**
 * 获取 id-worker 环境情况
 */
@Configuration
@EnableConfigurationProperties(IdWorkerProperties.class)
public class IdWorkerConfiguration implements EnvironmentAware {

    /**
     * The value -1 marks it as not yet set. Because the field is static, one value is shared by
     * the whole JVM.
     */
    public static long workerId = -1;

    @Override
    public void setEnvironment(Environment environment) {
        // Only the first environment sets it, so later application contexts keep the id that was
        // read first.
        if (workerId == -1) {
            // Read from spring.workerId, which falls back to 0 when the property is absent.
            workerId = environment.getProperty("spring.workerId", Long.class, 0L);
        }
    }

    /**
     * IdWorkerTemplate Bean。
     */
    @Bean
    public IdWorkerTemplate idWorkerTemplate(IdWorkerProperties idWorkerProperties) {
        return new IdWorkerTemplate(idWorkerProperties);
    }
}
