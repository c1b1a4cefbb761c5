/*
 * Starts the local services from Stubs, then a Spring context holding only OkHttpConfiguration and
 * BeansContext. The tests call IpDetailsUtils and ShortUrlUtils as static methods and check fields
 * of the decoded replies, along with the failures for bad input.
 */
package com.cyvonix.web.util;

import com.cyvonix.stubs.Stubs;
import com.cyvonix.web.config.OkHttpConfiguration;
import com.cyvonix.web.model.ShortUrl;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.mock.web.MockHttpServletRequest;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * IP lookup and URL shortening against the IP lookup and short URL stand-ins of stubs/ (seed data
 * in stubs.properties), sent through the OkHttpTemplate bean of a live context, as in an application.
 */
class RemoteServicesTest {

    static AnnotationConfigApplicationContext context;

    @BeforeAll
    static void start() throws Exception {
        Stubs.start();
        // Registering BeansContext sets its static context; without it, OkHttpUtils.execute falls
        // back to its default template.
        context = new AnnotationConfigApplicationContext(OkHttpConfiguration.class, BeansContext.class);
    }

    @AfterAll
    static void stop() {
        // The context closes before the services stop, reversing the start order.
        context.close();
        Stubs.stop();
    }

    @Test
    void ipInfoInThreeForms() {
        // extracting reads the named properties in the given order; the expected values come from
        // the seed data.
        assertThat(IpDetailsUtils.getIpInfo("36.100.1.1")).extracting("ip", "region", "city", "area", "isp")
                .containsExactly("36.100.1.1", "浙江", "杭州", "西湖", "电信");
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addHeader("User-Agent", "curl/8.0");
        // The request form gets only the User-Agent header, and the IP is passed separately.
        assertThat(IpDetailsUtils.getIpInfo(request, "112.64.0.9").getCity_id()).isEqualTo("310100");
        assertThat(IpDetailsUtils.getIpInfo("curl/8.0", "1.0.2.3").getCity()).isEqualTo("福州");
        // An octet above 255 must fail with exactly this message.
        assertThatThrownBy(() -> IpDetailsUtils.getIpInfo("1.0.2.300"))
                .isInstanceOf(RuntimeException.class).hasMessage("Failed to obtain IP information");
    }

    @Test
    void shortenTwoUrls() {
        ShortUrl first = ShortUrlUtils.shorten("appkey", "https://example.com/a?b=1&c=2");
        ShortUrl second = ShortUrlUtils.shorten("appkey", "https://example.com/other");
        // The long URL, query string included, must come back unchanged.
        assertThat(first.getUrl_long()).isEqualTo("https://example.com/a?b=1&c=2");
        assertThat(first.isResult()).isTrue();
        // Distinct long URLs must get distinct short ones.
        assertThat(second.getUrl_short()).startsWith("http://t.cn/").isNotEqualTo(first.getUrl_short());
        // An empty app key must fail with the text OkHttpUtils uses for a non-success reply.
        assertThatThrownBy(() -> ShortUrlUtils.shorten("", "https://example.com/a"))
                .isInstanceOf(RuntimeException.class).hasMessageContaining("Remote call failed");
    }
}
