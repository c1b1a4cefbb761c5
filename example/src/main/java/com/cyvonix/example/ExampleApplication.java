/*
 * Boots a Spring application that plugs in the library's hooks. The Authenticator bean decides
 * which user a token belongs to, and the MonitorLogger bean receives each monitoring record. The
 * imported GlobalExceptionHandler turns errors into responses.
 */
package com.cyvonix.example;

import com.cyvonix.web.configurer.GlobalExceptionHandler;
import com.cyvonix.web.handler.Authenticator;
import com.cyvonix.web.handler.MonitorLogger;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;

/**
 * 示例应用：鉴权、请求监控与 @Service 参数校验
 */
@SpringBootApplication
@Import(GlobalExceptionHandler.class)
public class ExampleApplication {

    private static final Logger log = LoggerFactory.getLogger(ExampleApplication.class);

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 只接受配置的 token；其他 token 返回 null，拦截器随即答 401
     */
    @Bean
    public Authenticator<ExampleUser> authenticator(@Value("${example.token}") String accepted) {
        return new Authenticator<ExampleUser>() {
            @Override
            public ExampleUser authenticate(HttpServletRequest request, String token) {
                // The comparison is called on the configured value, so a null token gives false
                // instead of an exception. A match builds a new ExampleUser each time.
                return accepted.equals(token) ? new ExampleUser("demo") : null;
            }
        };
    }

    /**
     * 每条监控记录写入日志
     */
    @Bean
    public MonitorLogger monitorLogger() {
        // The record's toString is the text that ExampleApplicationTest searches for in the
        // captured output.
        return logRecord -> log.info("{}", logRecord);
    }
}
