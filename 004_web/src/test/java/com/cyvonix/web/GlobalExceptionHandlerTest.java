/*
 * Runs one throwing controller through two exception advices with standalone MockMvc and checks
 * the status and body each gives: the root GlobalExceptionHandler writes message/details, the
 * config one writes errorMessage/debugMessage. Each case either throws a prepared exception from
 * EX by path key or triggers a framework failure, such as an unknown path, wrong method, bad JSON,
 * missing or ill-typed parameter, or failed validation. The root advice answers 401 and 403 with
 * an empty body and the other tested cases with 400. The config advice keeps each exception's own
 * status and answers unknown exceptions with 500.
 */
package com.cyvonix.web;

import com.cyvonix.web.exception.BusinessException;
import com.cyvonix.web.exception.NoPermissionException;
import com.cyvonix.web.exception.OkHttpException;
import com.cyvonix.web.exception.PermissionException;
import com.cyvonix.web.exception.UnauthorizedException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import javax.validation.ConstraintViolationException;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.constraints.NotBlank;

import lombok.Data;

import org.junit.jupiter.api.Test;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.RequestBuilder;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import static org.hamcrest.Matchers.containsString;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

class GlobalExceptionHandlerTest {

    @Data
    public static class D {
        @NotBlank(message = "name required")
        private String name;
    }

    @RestController
    static class C {
        /**
         * The cv entry validates a fresh D, so the exception holds exactly one violation, on path
         * name.
         */
        static final Map<String, RuntimeException> EX = Map.of(
                "u", new UnauthorizedException(419, "u"),
                "p", new PermissionException("p"),
                "np", new NoPermissionException(418, "np"),
                "biz", new BusinessException("biz", new IOException("io")),
                "ok", new OkHttpException(502, "ok"),
                "cv", new ConstraintViolationException(Validation.buildDefaultValidatorFactory().getValidator().validate(new D())),
                "x", new IllegalStateException("x"));

        @GetMapping("/t/{k}")
        void t(@PathVariable String k) {
            throw EX.get(k);
        }

        @PostMapping("/b")
        void b(@Valid @RequestBody D d) {
        }

        @GetMapping("/m")
        void m(@Valid D d) {
        }

        /**
         * A required int: if absent it is a missing-parameter failure; n=x is a type mismatch
         * naming 'int'.
         */
        @GetMapping("/p")
        void p(@RequestParam int n) {
        }
    }

    private static MockMvc mvc(Object advice) {
        // setThrowExceptionIfNoHandlerFound makes an unmapped path raise an exception instead of
        // answering a plain 404 directly; UTF-8 keeps the non-ASCII messages intact.
        return MockMvcBuilders.standaloneSetup(new C()).setControllerAdvice(advice)
                .addDispatcherServletCustomizer(d -> d.setThrowExceptionIfNoHandlerFound(true))
                .defaultResponseCharacterEncoding(StandardCharsets.UTF_8).build();
    }

    /**
     * Expects the status and, when msg is given, the two body fields; otherwise an empty body.
     */
    private static void check(MockMvc mvc, String f, String g, RequestBuilder rb, int code, String msg, String det) throws Exception {
        ResultActions r = mvc.perform(rb).andExpect(status().is(code));
        if (msg == null) {
            r.andExpect(content().string(""));
        } else {
            // det is matched as a substring because details carry framework text, such as a parser
            // message mentioning JSON.
            r.andExpect(jsonPath(f).value(msg)).andExpect(jsonPath(g, containsString(det)));
        }
    }

    private static RequestBuilder json(String body) {
        return post("/b").contentType(MediaType.APPLICATION_JSON).content(body);
    }

    @Test
    void apiResponseHandler() throws Exception {
        MockMvc m = mvc(new GlobalExceptionHandler());
        String f = "$.message", g = "$.details";
        check(m, f, g, get("/none"), 404, null, null);
        check(m, f, g, put("/b"), 405, null, null);
        // UnauthorizedException carries 419, yet this advice answers 401 with no body.
        check(m, f, g, get("/t/u"), 401, null, null);
        check(m, f, g, get("/t/p"), 403, null, null);
        // NoPermissionException's 418 is ignored too; as a PermissionException it gets 403.
        check(m, f, g, get("/t/np"), 403, null, null);
        check(m, f, g, json("{"), 400, "参数类型异常。", "JSON");
        check(m, f, g, get("/p"), 400, "缺少请求参数。", "'n'");
        check(m, f, g, json("{}"), 400, "name required", "name required");
        // Violations are reported as path: message, here name: name required.
        check(m, f, g, get("/t/cv"), 400, "验证约束异常。", "name: name required");
        // This advice uses the exception's own message for details, not the cause's io.
        check(m, f, g, get("/t/biz"), 400, "biz", "biz");
        // An unexpected exception still gives 400 here, with its message as details.
        check(m, f, g, get("/t/x"), 400, "其他未知异常。", "x");
    }

    @Test
    void errorInfoHandler() throws Exception {
        MockMvc m = mvc(new com.cyvonix.web.config.GlobalExceptionHandler());
        String f = "$.errorMessage", g = "$.debugMessage";
        check(m, f, g, get("/none"), 404, null, null);
        check(m, f, g, put("/b"), 405, null, null);
        // A text body sent to a JSON endpoint gives 415 with an empty body; this case is checked
        // for this advice only.
        check(m, f, g, post("/b").contentType(MediaType.TEXT_PLAIN).content("x"), 415, null, null);
        // Here the carried statuses 419 and 418 are kept and the body is filled.
        check(m, f, g, get("/t/u"), 419, "登录认证失败", "u");
        check(m, f, g, get("/t/np"), 418, "权限验证失败", "np");
        check(m, f, g, json("{"), 400, "消息格式异常", "JSON");
        // 'x' cannot become an int, and the details name the target type.
        check(m, f, g, get("/p?n=x"), 400, "参数类型异常", "'int'");
        check(m, f, g, get("/p"), 400, "缺少请求参数", "'n'");
        check(m, f, g, json("{}"), 400, "name required", "name required");
        // Query-binding validation yields the same message as body validation.
        check(m, f, g, get("/m"), 400, "name required", "name required");
        check(m, f, g, get("/t/cv"), 400, "name required", "name: name required");
        // Details come from BusinessException.getDetails, the cause's message io.
        check(m, f, g, get("/t/biz"), 400, "biz", "io");
        check(m, f, g, get("/t/ok"), 502, "远程服务异常", "ok");
        // A plain PermissionException has no status of its own and falls to the unknown-exception
        // case, 500.
        check(m, f, g, get("/t/p"), 500, "其他未知异常", "p");
    }
}
