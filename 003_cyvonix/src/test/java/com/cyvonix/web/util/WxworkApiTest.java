/*
 * Runs the WxworkUtils API calls inside a context built from OkHttpConfiguration, BeansContext and
 * WxworkConfiguration, the way an application would. The corp id, secret and agent id are set
 * through static setters in start() and reset to null in stop(). The single test goes in order: it
 * fetches a token first, because the user lookup, session and message calls all take it.
 */
package com.cyvonix.web.util;

import com.cyvonix.stubs.Stubs;
import com.cyvonix.web.config.OkHttpConfiguration;
import com.cyvonix.web.configurer.WxworkConfiguration;
import com.cyvonix.web.wxwork.WxworkSendStatus;
import com.cyvonix.webkit.wxwork.WxworkMessage;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import static org.assertj.core.api.Assertions.assertThat;

/**
 * The WeChat Work API calls against the WeChat Work stand-in of stubs/ (its settings in
 * stubs.properties), called inside a live context as in an application.
 */
class WxworkApiTest {

    static AnnotationConfigApplicationContext context;

    /**
     * WxworkMessage subclass with a text map, used to send a typed message instead of a raw map.
     */
    public static class TextMessage extends WxworkMessage {
        private Map<String, String> text;

        public Map<String, String> getText() {
            return text;
        }

        public void setText(Map<String, String> text) {
            this.text = text;
        }
    }

    @BeforeAll
    static void start() throws Exception {
        Stubs.start();
        context = new AnnotationConfigApplicationContext(OkHttpConfiguration.class, BeansContext.class,
                WxworkConfiguration.class);
        // The setters run after the context is built, so these values are the ones in force during
        // the test.
        WxworkConfiguration.setCorpid("wwstubcorp0001");
        WxworkConfiguration.setSecret("stubAppSecret");
        WxworkConfiguration.setAgentid(1000002);
    }

    @AfterAll
    static void stop() {
        context.close();
        Stubs.stop();
        // Null resets the static settings for other tests in the same run.
        WxworkConfiguration.setCorpid(null);
        WxworkConfiguration.setSecret(null);
        WxworkConfiguration.setAgentid(null);
    }

    @Test
    void tokenUserSessionAndMessages() {
        // A wrong secret comes back as errcode 40001 in the response instead of an exception.
        assertThat(WxworkUtils.accessToken("wrong").getErrcode()).isEqualTo(40001);
        String token = WxworkUtils.accessToken().getAccess_token();
        assertThat(token).isNotBlank();
        assertThat(WxworkUtils.code2UserInfo(token, "code-zhangsan").getUserId()).isEqualTo("zhangsan");
        assertThat(WxworkUtils.code2Session(token, "code-lisi"))
                .extracting("errcode", "corpid", "userid").containsExactly(0, "wwstubcorp0001", "lisi");

        // Mutable copy, because sendMessage adds the configured agentid to the map itself, as
        // checked below.
        Map<String, Object> form = new HashMap<>(Map.of("touser", "zhangsan|nobody", "msgtype", "text",
                "text", Map.of("content", "hello")));
        WxworkSendStatus sent = WxworkUtils.sendMessage(token, form);
        // The unknown recipient "nobody" is listed in invaliduser while errcode stays 0.
        assertThat(sent).extracting("errcode", "invaliduser").containsExactly(0, "nobody");
        assertThat(form).containsEntry("agentid", 1000002);

        TextMessage message = new TextMessage();
        message.setTouser("lisi");
        message.setMsgtype("text");
        message.setText(Map.of("content", "hello"));
        assertThat(WxworkUtils.sendMessage(token, message).getErrcode()).isZero();
    }
}
