/*
 * Exposes three endpoints: /hello with no checks, /me, which needs a token and returns the user
 * built from it, and /greetings, which passes the body to GreetingService for checking.
 */
package com.cyvonix.example;

import com.cyvonix.web.annotation.Authentication;
import com.cyvonix.web.annotation.RequestMonitor;
import com.cyvonix.web.model.UserToken;
import com.cyvonix.web.util.TokenUtils;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 示例接口
 */
@RestController
public class ExampleController {

    private final GreetingService greetingService;

    public ExampleController(GreetingService greetingService) {
        this.greetingService = greetingService;
    }

    /**
     * 公开接口
     */
    @GetMapping("/hello")
    public String hello() {
        return "hello";
    }

    /**
     * 需要 token，答当前用户，并发布监控记录
     */
    @Authentication
    @RequestMonitor(hasRequest = true, hasResponse = true)
    @GetMapping("/me")
    public UserToken me() {
        // Returns the user that the Authenticator built for this request's token, as the test's
        // "$.name" of "demo" shows.
        return TokenUtils.getUserToken();
    }

    /**
     * 请求体交给 @Service 校验，非法时答 453
     */
    @PostMapping("/greetings")
    public String greet(@RequestBody Greeting greeting) {
        // The body carries no @Valid here, so a blank name reaches the service call, and the check
        // happens there.
        return greetingService.greet(greeting);
    }
}
