/*
 * Starts a context from auto-configuration plus one service, then checks three things the module
 * contributes: method validation on service parameters, an OkHttpClient and OkHttpTemplate bound
 * to okhttp.* properties, and an IdWorkerTemplate bound to spring.worker-id. The OkHttp test sends
 * each HttpMessage form to a local MockWebServer and compares what arrived, which send flattens
 * into one string. The id test generates ids in a tight loop and decodes each one back.
 */
package com.cyvonix.web.config;

import com.cyvonix.web.enums.ContentType;
import com.cyvonix.web.enums.HttpMethod;
import com.cyvonix.web.model.HttpMessage;
import com.cyvonix.web.model.IdDetails;
import com.cyvonix.web.template.IdWorkerTemplate;
import com.cyvonix.web.template.OkHttpTemplate;

import java.io.IOException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.validation.ConstraintViolationException;
import javax.validation.Valid;
import javax.validation.constraints.NotBlank;

import lombok.AllArgsConstructor;
import lombok.Data;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.jupiter.api.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.stereotype.Service;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * 004_web switched on through spring.factories, as an application gets it.
 */
class AutoConfigurationTest {

    @Data
    @AllArgsConstructor
    public static class D {
        @NotBlank
        private String name;
    }

    @Service
    public static class Svc {
        /**
         * Static counter read after the rejected call to prove the method body never ran.
         */
        static int calls;

        public String hello(@Valid D d) {
            calls++;
            return "hi " + d.getName();
        }
    }

    @Configuration
    @EnableAutoConfiguration
    @Import(Svc.class)
    static class App {
    }

    /**
     * withPropertyValues returns a new runner, so each test gets its own context built from this
     * base.
     */
    private final ApplicationContextRunner runner = new ApplicationContextRunner().withUserConfiguration(App.class);

    @Test
    void validService() {
        runner.run(ctx -> {
            Svc svc = ctx.getBean(Svc.class);
            // The message must name the field in the form Field 'name'.
            assertThatThrownBy(() -> svc.hello(new D(" "))).isInstanceOf(ConstraintViolationException.class)
                    .hasMessageContaining("Field 'name'");
            assertThat(Svc.calls).isZero();
            assertThat(svc.hello(new D("a"))).isEqualTo("hi a");
            assertThat(Svc.calls).isOne();
        });
    }

    /**
     * Queues an empty 200 reply, sends m, then takes the request the server received and joins
     * method, path, X-T header, Content-Type and body with spaces. A missing header shows as null
     * and an empty body as a trailing space.
     */
    private static String send(OkHttpTemplate t, MockWebServer s, HttpMessage m) throws Exception {
        s.enqueue(new MockResponse());
        try (Response res = t.execute(m)) {
            assertThat(res.code()).isEqualTo(200);
        }
        RecordedRequest r = s.takeRequest();
        return String.join(" ", r.getMethod(), r.getPath(), r.getHeader("X-T"), r.getHeader("Content-Type"), r.getBody().readUtf8());
    }

    @Test
    void okHttp() {
        // read-timeout is given in seconds, since 7 becomes 7000 ms; the connect timeout keeps its
        // default of 10 s.
        runner.withPropertyValues("okhttp.read-timeout=7", "okhttp.follow-redirects=false", "okhttp.pool.keep-alive-duration=1").run(ctx -> {
            OkHttpClient client = ctx.getBean(OkHttpClient.class);
            assertThat(client.readTimeoutMillis()).isEqualTo(7000);
            assertThat(client.connectTimeoutMillis()).isEqualTo(10000);
            assertThat(client.followRedirects()).isFalse();
            OkHttpTemplate t = ctx.getBean(OkHttpTemplate.class);
            try (MockWebServer s = new MockWebServer()) {
                String url = s.url("/a").toString(), json = "application/json; charset=utf-8";
                // addQuery appends after the query already in the url (z=0&q=1), and headers pass
                // through; a GET sends no body and no Content-Type.
                assertThat(send(t, s, HttpMessage.builder().url(url + "?z=0").build().addQuery("q", "1").addHeader("X-T", "v")))
                        .isEqualTo("GET /a?z=0&q=1 v null ");
                // POST data without a content type is sent as a JSON object, with numbers
                // unquoted.
                assertThat(send(t, s, HttpMessage.builder().url(url).method(HttpMethod.POST).build().addFromData("n", 1).addFromData("s", "x")))
                        .isEqualTo("POST /a null " + json + " {\"n\":1,\"s\":\"x\"}");
                // With ContentType.FORM the same kind of data is form-encoded as a=1&b=c.
                assertThat(send(t, s, HttpMessage.builder().url(url).method(HttpMethod.POST).contentType(ContentType.FORM).build().addFromData("a", 1).addFromData("b", "c")))
                        .isEqualTo("POST /a null application/x-www-form-urlencoded; charset=utf-8 a=1&b=c");
                // PUT and PATCH build their bodies the same way POST does.
                for (HttpMethod m : new HttpMethod[]{HttpMethod.PUT, HttpMethod.PATCH}) {
                    assertThat(send(t, s, HttpMessage.builder().url(url).method(m).build().addFromData("n", 1)))
                            .isEqualTo(m + " /a null " + json + " {\"n\":1}");
                }
                // DELETE and HEAD with no data send no body and no Content-Type.
                assertThat(send(t, s, HttpMessage.builder().url(url).method(HttpMethod.DELETE).build())).isEqualTo("DELETE /a null null ");
                assertThat(send(t, s, HttpMessage.builder().url(url).method(HttpMethod.HEAD).build())).isEqualTo("HEAD /a null null ");

                // enqueue runs asynchronously; the future hands the status back to this thread,
                // and the 5-second get bounds the wait.
                CompletableFuture<Integer> code = new CompletableFuture<>();
                s.enqueue(new MockResponse().setResponseCode(201));
                t.enqueue(HttpMessage.builder().url(url).method(HttpMethod.POST).build(), new Callback() {
                    public void onFailure(Call call, IOException e) {
                        code.completeExceptionally(e);
                    }

                    public void onResponse(Call call, Response response) {
                        // Closing releases the connection; code() remains readable afterwards.
                        response.close();
                        code.complete(response.code());
                    }
                });
                assertThat(code.get(5, TimeUnit.SECONDS)).isEqualTo(201);
                // A POST with no form data still reaches the server.
                assertThat(s.takeRequest().getMethod()).isEqualTo("POST");
            }
        });
    }

    @Test
    void idWorker() {
        // Every decoded id must carry worker 5, and ids must increase. The sequence restarts at 0
        // on each new millisecond and otherwise grows by one.
        runner.withPropertyValues("spring.worker-id=5").run(ctx -> {
            IdWorkerTemplate t = ctx.getBean(IdWorkerTemplate.class);
            long start = System.currentTimeMillis();
            IdDetails p = null;
            for (int i = 0; i < 5000; i++) {
                IdDetails d = t.parseId(t.nextId());
                assertThat(d.getWorkerId()).isEqualTo(5);
                // Decoded timestamps must fall between the loop start and now, in epoch
                // milliseconds.
                assertThat(d.getTimestamp().getTime()).isBetween(start, System.currentTimeMillis());
                if (p != null) {
                    assertThat(d.getId()).isGreaterThan(p.getId());
                    assertThat(d.getSequence()).isEqualTo(d.getTimestamp().equals(p.getTimestamp()) ? p.getSequence() + 1 : 0);
                }
                p = d;
            }
        });
        // The context still starts with 1024; only nextId fails, with a message naming the upper
        // bound 1023.
        runner.withPropertyValues("spring.worker-id=1024")
                .run(ctx -> assertThatThrownBy(ctx.getBean(IdWorkerTemplate.class)::nextId).hasMessageContaining("1023"));
    }
}
