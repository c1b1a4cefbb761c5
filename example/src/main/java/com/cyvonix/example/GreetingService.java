/*
 * Greets by name, and relies on the check made before entry to ensure name() is not blank.
 */
package com.cyvonix.example;

import javax.validation.Valid;

import org.springframework.stereotype.Service;

/**
 * 参数带 @Valid：ServiceMethodInterceptor 在调用前校验
 */
@Service
public class GreetingService {

    public String greet(@Valid Greeting greeting) {
        return "hello, " + greeting.name();
    }
}
