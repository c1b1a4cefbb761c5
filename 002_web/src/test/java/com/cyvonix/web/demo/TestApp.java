/*
 * Spring Boot application that WebJobsTest drives through MockMvc. Each endpoint exercises one
 * library feature. Auth and Other turn tokens into users and check scopes and signatures. Svc and
 * Checked take @Valid arguments. /err/{k} throws one exception per key so the error mapping can be
 * checked. Monitor records collect in LOGS and retry attempts are counted in CALLS; both are
 * static so tests can read and reset them between requests.
 */
package com.cyvonix.web.demo;

import com.cyvonix.web.annotation.Authentication;
import com.cyvonix.web.annotation.RequestMonitor;
import com.cyvonix.web.annotation.RetryStrategy;
import com.cyvonix.web.configurer.GlobalExceptionHandler;
import com.cyvonix.web.exception.BusinessException;
import com.cyvonix.web.exception.NoPermissionException;
import com.cyvonix.web.exception.OkHttpException;
import com.cyvonix.web.exception.UnauthorizedException;
import com.cyvonix.web.handler.Authenticator;
import com.cyvonix.web.handler.AuthorityHandler;
import com.cyvonix.web.handler.MonitorLogger;
import com.cyvonix.web.model.AccessToken;
import com.cyvonix.web.model.LogRecord;
import com.cyvonix.web.model.UserToken;
import com.cyvonix.web.util.TokenUtils;

import java.io.IOException;
import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import org.apache.catalina.connector.ClientAbortException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;
import org.springframework.stereotype.Service;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.*;

/**
 * 调用方应用：控制器、服务、认证器与监控日志，库的部件经 spring.factories 进入
 */
@SpringBootApplication
@Import(GlobalExceptionHandler.class)
public class TestApp {
    /**
     * Every record passed to monitorLogger, in publish order; WebJobsTest reads the newest one.
     */
    static final List<LogRecord> LOGS = new CopyOnWriteArrayList<>();
    /**
     * Attempts of /retry across one request's retries; tests set it to 0 before each call.
     */
    static final AtomicInteger CALLS = new AtomicInteger();

    record User(String name) implements UserToken {}

    record Key(String id) implements AccessToken {}

    /**
     * An empty name fails with the message "name required", which the validation tests match.
     */
    record Item(@NotBlank(message = "name required") String name) {}

    @Bean
    MonitorLogger monitorLogger() {
        return LOGS::add;
    }

    @Bean
    AuthorityHandler authorityHandler() {
        // With an access key, the user token is a Key holding the X-Timestamp header, so /key with
        // timestamp "1" reports id "1".
        return r -> new Key(r.getHeader("X-Timestamp"));
    }

    @Primary
    @Component
    static class Auth implements Authenticator<User> {
        public User authenticate(HttpServletRequest r, String token) {
            // The token becomes the user name: "t" gives User("t").
            return new User(token);
        }

        public void authenticate(HttpServletRequest r, String[] scopes) {
            // The first scope must equal the current user's name: token "admin" passes /admin,
            // token "t" gets 403. Empty scopes always pass.
            if (scopes.length > 0 && !TokenUtils.<User>getUserToken().name().equals(scopes[0])) throw new NoPermissionException(403, "scope");
        }

        public void authenticate(HttpServletRequest r, String key, String signature, String timestamp) {
            // The signature must be key plus timestamp joined: key "ak" and timestamp "1" need
            // "ak1".
            if (!signature.equals(key + timestamp)) throw new UnauthorizedException(401, "signature");
        }
    }

    @Component("other")
    static class Other implements Authenticator<User> {
        public User authenticate(HttpServletRequest r, String token) {
            // The prefix shows which authenticator ran: token "t" gives "other:t".
            return new User("other:" + token);
        }
    }

    @Service
    static class Svc {
        String save(@Valid Item i) {
            // A null argument is not validated and yields "none".
            return null == i ? "none" : i.name();
        }
    }

    @Validated
    @Component
    static class Checked {
        String save(@Valid Item i) {
            return null == i ? "none" : i.name();
        }

        @RetryStrategy(sleepMills = 1)
        String retry(@Valid Item i) {
            return i.name();
        }
    }

    @RestController
    @Authentication
    static class Api {
        @GetMapping("/me")
        Object me() {
            return TokenUtils.getUserToken();
        }

        @GetMapping("/admin")
        @Authentication(scopes = "admin")
        Object admin() {
            return TokenUtils.getUserToken();
        }

        @GetMapping("/other")
        @Authentication(name = "other")
        Object other() {
            return TokenUtils.getUserToken();
        }

        @GetMapping("/key")
        @Authentication(useAccessKey = true)
        String key() {
            // In access-key mode the HTTP token is the key and the user token is a Key, e.g. "ak
            // 1".
            return TokenUtils.getHttpToken() + " " + TokenUtils.<Key>getUserToken().id();
        }

        @GetMapping("/anon")
        @Authentication(useAnonymous = true)
        String anon() {
            return "anon";
        }

        @GetMapping("/mon")
        @RequestMonitor(hasRequest = true, hasResponse = true)
        String mon(String q) {
            return q + "!";
        }
    }

    @RestController
    static class Open {
        @Autowired
        Svc svc;
        @Autowired
        Checked checked;

        @GetMapping("/retry")
        @RetryStrategy(sleepMills = 1)
        String retry(int f) {
            // The first f attempts throw. With f=2, attempts 1 and 2 fail and attempt 3 returns
            // "ok 3". With f=9, the call gives up after attempt 3 with "fail 3".
            int i = CALLS.incrementAndGet();
            if (i <= f) throw new BusinessException("fail " + i);
            return "ok " + i;
        }

        @GetMapping("/svc")
        String svc(String name) {
            // Svc lacks @Validated, so rejecting an empty name here relies on the library's
            // handling of @Service beans.
            return svc.save(new Item(name));
        }

        @GetMapping("/chk")
        String chk(String name) {
            return checked.save(new Item(name));
        }

        @GetMapping("/chk/retry")
        String chkRetry(String name) {
            return checked.retry(new Item(name));
        }

        @GetMapping("/who")
        Object who() {
            return TokenUtils.getUserToken();
        }

        @GetMapping("/num")
        int num(@RequestParam int n) {
            return n;
        }

        @PostMapping("/item")
        Item item(@Valid @RequestBody Item i) {
            return i;
        }

        @GetMapping("/item")
        Item bind(@Valid Item i) {
            return i;
        }

        @GetMapping("/err/{k}")
        @RequestMonitor
        void err(@PathVariable String k) throws Exception {
            // Statuses in the exceptionHandler test: unauth 419, perm 403, biz 400 with debug "d"
            // from its cause, http 453, wrap 400 with the inner message "u", abort 204, anything
            // else 400.
            throw switch (k) {
                case "unauth" -> new UnauthorizedException(419, "x");
                case "perm" -> new NoPermissionException(403, "x");
                case "biz" -> new BusinessException("b", new IOException("d"));
                case "http" -> new OkHttpException(500, "x");
                case "wrap" -> new UndeclaredThrowableException(new BusinessException("u"));
                case "abort" -> new ClientAbortException();
                default -> new IllegalStateException("x");
            };
        }
    }
}
