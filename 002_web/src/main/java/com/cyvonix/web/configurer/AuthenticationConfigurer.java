package com.cyvonix.web.configurer;

import com.cyvonix.web.AuthenticationInterceptor;

import org.springframework.context.annotation.Configuration;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

@Configuration
public class AuthenticationConfigurer implements WebMvcConfigurer {
    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // Ahead of the monitor (-1): its afterCompletion then runs after the monitor has read the
        // user token, so the token is cleared only once the LogRecord carries it.
        registry.addInterceptor(new AuthenticationInterceptor()).order(-2);
    }
}
