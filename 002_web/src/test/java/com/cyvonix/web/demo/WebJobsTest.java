/*
 * Tests the library features through TestApp, driven by MockMvc. Auto-configurations that need
 * checking in isolation are loaded with ApplicationContextRunner instead. call() performs a
 * request and asserts its status; last() reads the newest record in TestApp.LOGS. Static state
 * outlives each test, so retry resets TestApp.CALLS and the settings test restores the
 * configuration setters and workerId in finally.
 */
package com.cyvonix.web.demo;

import com.cyvonix.web.annotation.ProfileRegex;
import com.cyvonix.web.configurer.GoogleTranslateConfig;
import com.cyvonix.web.configurer.IdWorkerConfiguration;
import com.cyvonix.web.configurer.MonitorPointcutProcessor;
import com.cyvonix.web.configurer.ServicePointcutProcessor;
import com.cyvonix.web.configurer.WechatConfiguration;
import com.cyvonix.web.configurer.WxworkConfiguration;
import com.cyvonix.web.demo.TestApp.Item;
import com.cyvonix.web.demo.TestApp.Svc;
import com.cyvonix.web.model.ErrorInfo;
import com.cyvonix.web.model.LogRecord;
import com.cyvonix.web.util.TokenUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.validation.ConstraintViolationException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.AutoConfigurations;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.http.MediaType.APPLICATION_JSON;
import static org.springframework.http.MediaType.TEXT_PLAIN;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/**
 * Finds TestApp as the configuration because it sits in the same package.
 */
@SpringBootTest
@AutoConfigureMockMvc
class WebJobsTest {
    @Autowired
    MockMvc mvc;
    @Autowired
    TestApp.Checked checked;

    /**
     * Returns the ResultActions so callers can chain checks on the body.
     */
    ResultActions call(RequestBuilder r, int status) throws Exception {
        return mvc.perform(r).andExpect(status().is(status));
    }

    static LogRecord last() {
        // Needs at least one published record; with an empty list, get(-1) throws
        // IndexOutOfBoundsException.
        return TestApp.LOGS.get(TestApp.LOGS.size() - 1);
    }

    @Test
    void authentication() throws Exception {
        // Four accepted token sources: a Bearer Authorization header, a Token header, a token
        // parameter and a token cookie.
        for (RequestBuilder r : List.of(get("/me").header("Authorization", "Bearer t"), get("/me").header("Token", "t"),
                get("/me").param("token", "t"), get("/me").cookie(new Cookie("token", "t")))) {
            call(r, 200).andExpect(jsonPath("$.name").value("t"));
            // After each request the user token is gone from the thread that ran it, which here is
            // the test thread.
            assertThat((Object) TokenUtils.getUserToken()).isNull();
        }
        call(get("/other").header("Token", "t"), 200).andExpect(jsonPath("$.name").value("other:t"));
        call(get("/admin").header("Token", "admin"), 200);
        call(get("/admin").header("Token", "t"), 403);
        // 被拒的调用者不留在线程上：随后的开放请求无用户
        call(get("/who"), 200).andExpect(content().string(""));
        // The signature "ak1" is key "ak" plus timestamp "1", so it passes; the body is the HTTP
        // token followed by the Key id.
        call(get("/key").header("X-AccessKey", "ak").header("X-Signature", "ak1").header("X-Timestamp", "1"), 200)
                .andExpect(content().string("ak 1"));
        call(get("/key").header("X-AccessKey", "ak").header("X-Signature", "no").header("X-Timestamp", "1"), 401);
        call(get("/anon"), 200);
        // Without any token the call is refused with 401 and the login failure message.
        call(get("/me"), 401).andExpect(jsonPath("$.errorMessage").value("登录认证失败"));
    }

    @Test
    void monitor() throws Exception {
        call(get("/mon").param("q", "v").header("Token", "t"), 200);
        LogRecord r = last();
        assertThat(r).returns("/mon", LogRecord::getPath).returns(200, LogRecord::getStatus)
                .returns(new TestApp.User("t"), LogRecord::getUserToken)
                .returns(Map.of("q", "v"), LogRecord::getRequest).returns("v!", LogRecord::getResponse);
        assertThat(r.getStartTime()).isPositive();
        // useTime is derived as endTime minus startTime.
        assertThat(r.getUseTime()).isNotNegative().isEqualTo(r.getEndTime() - r.getStartTime());
        // Loaded alone as an auto-configuration, MonitorPointcutProcessor registers no bean of its
        // type.
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(MonitorPointcutProcessor.class))
                .run(c -> assertThat(c).doesNotHaveBean(MonitorPointcutProcessor.class));
    }

    @Test
    void retry() throws Exception {
        // Reset because CALLS is static. With f=2 the third attempt succeeds and returns "ok 3".
        TestApp.CALLS.set(0);
        call(get("/retry").param("f", "2"), 200).andExpect(content().string("ok 3"));
        TestApp.CALLS.set(0);
        // With f=9 the third failure ends the retries, and its message "fail 3" reaches the 400
        // body.
        call(get("/retry").param("f", "9"), 400).andExpect(jsonPath("$.errorMessage").value("fail 3"));
        // 每次重试都经过校验：空名字在用尽次数后仍被拒绝
        call(get("/chk/retry").param("name", ""), 453).andExpect(jsonPath("$.errorMessage").value("name required"));
    }

    @Test
    void validation() throws Exception {
        // Svc without @Validated and Checked with it reject an empty name the same way, with 453
        // and the validator's debug message.
        for (String path : List.of("/svc", "/chk")) {
            call(get(path).param("name", ""), 453).andExpect(jsonPath("$.errorMessage").value("name required"))
                    .andExpect(jsonPath("$.debugMessage", startsWith("Validation failed for argument at index 0")));
        }
        call(get("/svc").param("name", "a"), 200).andExpect(content().string("a"));
        // @Valid 参数为 null 时不校验，调用照常进行
        assertThat(checked.save(null)).isEqualTo("none");
        // 应用中 004 的 @Service 校验先行，这里单独验证 ServiceMethodInterceptor
        new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(ServicePointcutProcessor.class))
                .withUserConfiguration(Svc.class).run(c -> {
                    // Without the web layer the ConstraintViolationException reaches the caller
                    // directly.
                    assertThatThrownBy(() -> c.getBean(Svc.class).save(new Item("")))
                            .isInstanceOf(ConstraintViolationException.class);
                    assertThat(c.getBean(Svc.class).save(null)).isEqualTo("none");
                });
    }

    @ProfileRegex("dev.*")
    static class Dev {
    }

    @ProfileRegex("dev")
    static class Exact {
    }

    @Test
    void profileRegex() {
        ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(Dev.class, Exact.class);
        // The regex must match the whole profile: "dev.*" matches "dev-eu", while "dev" does not.
        runner.withPropertyValues("spring.profiles.active=dev-eu")
                .run(c -> assertThat(c).hasSingleBean(Dev.class).doesNotHaveBean(Exact.class));
        runner.withPropertyValues("spring.profiles.active=prod")
                .run(c -> assertThat(c).doesNotHaveBean(Dev.class));
    }

    @Test
    void exceptionHandler() throws Exception {
        // Each row holds a request, its expected status and the expected errorMessage, or null
        // when the body is not checked.
        Object[][] cases = {
                {get("/err/unauth"), 419, "登录认证失败"}, {get("/err/perm"), 403, "权限验证失败"},
                {get("/err/biz"), 400, "b"}, {get("/err/http"), 453, "远程服务异常"}, {get("/err/wrap"), 400, "u"},
                {get("/err/other"), 400, "其他未知异常"}, {get("/num"), 453, "缺少请求参数"},
                {get("/num").param("n", "x"), 453, "参数类型异常"}, {get("/item"), 453, "name required"},
                {post("/item").contentType(APPLICATION_JSON).content("{}"), 453, "name required"},
                {post("/item").contentType(APPLICATION_JSON).content("x"), 400, null},
                {post("/item").contentType(TEXT_PLAIN).content("x"), 415, null}, {post("/num"), 405, null},
                {get("/err/abort"), 204, null}};
        for (Object[] c : cases) {
            ResultActions result = call((RequestBuilder) c[0], (int) c[1]);
            if (null != c[2]) {
                result.andExpect(jsonPath("$.errorMessage").value(c[2]));
            }
        }
        // debugMessage carries the message "d" of the IOException cause.
        call(get("/err/biz"), 400).andExpect(jsonPath("$.debugMessage").value("d"));
        // /err/{k} is monitored, so the record's response is the ErrorInfo the handler returned.
        assertThat(last().getResponse()).isInstanceOf(ErrorInfo.class)
                .extracting("errorMessage", "debugMessage").containsExactly("b", "d");
    }

    /**
     * The order matches fromProperties and the setter order in set().
     */
    static List<Object> settings() {
        return Arrays.asList(GoogleTranslateConfig.getApiKey(), WechatConfiguration.getAppid(), WechatConfiguration.getSecret(),
                WxworkConfiguration.getCorpid(), WxworkConfiguration.getAgentid(), WxworkConfiguration.getSecret(),
                WxworkConfiguration.getToken(), WxworkConfiguration.getAesKey());
    }

    static void set(String v, Integer agentid) {
        GoogleTranslateConfig.setApiKey(v);
        WechatConfiguration.setAppid(v);
        WechatConfiguration.setSecret(v);
        WxworkConfiguration.setCorpid(v);
        WxworkConfiguration.setAgentid(agentid);
        WxworkConfiguration.setSecret(v);
        WxworkConfiguration.setToken(v);
        WxworkConfiguration.setAesKey(v);
    }

    @Test
    void settingsFromPropertiesSettersWin() {
        // Values from the test properties; the agent id is the Integer 7.
        List<Object> fromProperties = List.of("g", "a", "s", "c", 7, "w", "t", "k");
        assertThat(settings()).isEqualTo(fromProperties);
        assertThat(IdWorkerConfiguration.workerId).isEqualTo(5);
        long workerId = IdWorkerConfiguration.workerId;
        try {
            set("x", 8);
            assertThat(settings()).containsExactly("x", "x", "x", "x", 8, "x", "x", "x");
            set("", null);
            assertThat(settings()).isEqualTo(fromProperties);
            // A workerId already set is kept when IdWorkerConfiguration loads, so 9 survives.
            IdWorkerConfiguration.workerId = 9;
            new ApplicationContextRunner().withConfiguration(AutoConfigurations.of(IdWorkerConfiguration.class))
                    .run(c -> assertThat(IdWorkerConfiguration.workerId).isEqualTo(9));
        } finally {
            set(null, null);
            IdWorkerConfiguration.workerId = workerId;
        }
    }
}
