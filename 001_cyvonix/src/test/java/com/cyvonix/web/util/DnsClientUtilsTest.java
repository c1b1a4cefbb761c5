/*
 * Tests the DnsClientUtils helpers against the DNS service that Stubs starts before all tests and
 * stops after them. start() builds a DnsConfiguration context from dns.* properties and takes one
 * IAcsClient while that context runs. All tests share that client.
 * settingsFromPropertiesAndSetters changes DnsConfiguration through its static setters and resets
 * them to null in finally, so tests that run after it see the property values again. The other
 * tests cover domain lookup and paging, batch bind and unbind, and a full record lifecycle of add,
 * read, update, disable and delete.
 */
package com.cyvonix.web.util;

import com.aliyuncs.IAcsClient;
import com.aliyuncs.alidns.model.v20150109.AddDomainRecordRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainRecordInfoResponse;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainsRequest;
import com.aliyuncs.alidns.model.v20150109.DescribeDomainsResponse;
import com.aliyuncs.alidns.model.v20150109.UpdateDomainRecordRequest;
import com.cyvonix.dns.DnsConfiguration;
import com.cyvonix.stubs.Stubs;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

/**
 * The DNS helpers against the Alibaba Cloud DNS stand-in of stubs/ (its settings in stubs.properties).
 */
class DnsClientUtilsTest {

    /**
     * Instance id given as a property; the tests compare the client's instance and the instance of
     * each bound domain against it.
     */
    static final String INSTANCE = "dns-stub-instance";

    /**
     * Set once in start() and reused by every test, so it always carries the property values and
     * never a setter override.
     */
    static IAcsClient client;

    @BeforeAll
    static void start() throws Exception {
        Stubs.start();
        // getAcsClient is called inside run, while the context built from these dns.* values is
        // live, so the client carries them.
        new ApplicationContextRunner().withUserConfiguration(DnsConfiguration.class)
                .withPropertyValues("dns.regionId=cn-hangzhou", "dns.accessKey=LTAIstubAccessKey",
                        "dns.secretKey=stubAccessKeySecret", "dns.instanceId=" + INSTANCE)
                .run(context -> client = DnsClientUtils.getAcsClient());
    }

    @AfterAll
    static void stop() {
        Stubs.stop();
    }

    @Test
    void settingsFromPropertiesAndSetters() {
        // The shared client reports the instance id that came from the property.
        assertThat(DnsClientUtils.getInstance(client).getInstanceId()).isEqualTo(INSTANCE);
        try {
            // A setter overrides the property. Only a freshly built client sees it, which is why
            // getAcsClient is called again instead of reusing client.
            DnsConfiguration.setSecretKey("wrong");
            assertThatThrownBy(() -> DnsClientUtils.getInstance(DnsClientUtils.getAcsClient()))
                    .hasMessageContaining("InvalidAccessKeySecret");
            // A blank secret counts as unset: the error moves from InvalidAccessKeySecret to the
            // instance check, so the property secret is back in use and only the instance "other"
            // fails.
            DnsConfiguration.setSecretKey(" ");
            DnsConfiguration.setInstanceId("other");
            assertThatThrownBy(() -> DnsClientUtils.getInstance(DnsClientUtils.getAcsClient()))
                    .hasMessageContaining("InvalidInstanceId.NotFound");
        } finally {
            // Null restores the property values for tests that run later.
            DnsConfiguration.setSecretKey(null);
            DnsConfiguration.setInstanceId(null);
        }
    }

    @Test
    void domainsAndInstance() {
        assertThat(DnsClientUtils.getDomain(client, "example.net").getDnsServers()).hasSize(2);
        // An unknown domain surfaces as a RuntimeException carrying the API error code.
        assertThatThrownBy(() -> DnsClientUtils.getDomain(client, "nowhere.com"))
                .isInstanceOf(RuntimeException.class).hasMessageContaining("InvalidDomainName.NoExist");
        DescribeDomainsRequest request = new DescribeDomainsRequest();
        // With 4 domains and 3 per page, page 1 holds three and page 2 holds the one remaining,
        // example.cn.
        request.setPageNumber(2L);
        request.setPageSize(3L);
        DescribeDomainsResponse page = DnsClientUtils.queryDomains(client, request);
        assertThat(page.getTotalCount()).isEqualTo(4);
        assertThat(page.getDomains()).singleElement().hasFieldOrPropertyWithValue("domainName", "example.cn");
        assertThat(DnsClientUtils.getInstance(client).getBindDomainCount()).isEqualTo(3);
    }

    @Test
    void bindAndUnbindSeveralDomains() {
        // A failing name does not abort the batch: the result counts 2 successes and 1 failure
        // instead of throwing.
        assertThat(DnsClientUtils.bindDomains(client, "example.net", "example.org", "nowhere.com"))
                .extracting("successCount", "failedCount").containsExactly(2, 1);
        assertThat(DnsClientUtils.getDomain(client, "example.org").getInstanceId()).isEqualTo(INSTANCE);
        assertThat(DnsClientUtils.unbindDomains(client, "example.net", "example.org"))
                .extracting("successCount", "failedCount").containsExactly(2, 0);
        // Unbinding clears the instance id that binding set.
        assertThat(DnsClientUtils.getDomain(client, "example.org").getInstanceId()).isNull();
    }

    @Test
    void domainRecords() {
        AddDomainRecordRequest add = new AddDomainRecordRequest();
        add.setDomainName("example.com");
        add.setRR("www");
        add.setValue("1.2.3.4");
        // The call fills the unset type, TTL and line on the passed request itself, which is why
        // the next assertion reads add: A, 600 and default.
        String id = DnsClientUtils.addDomainRecord(client, add);
        assertThat(add).extracting("type", "TTL", "line").containsExactly("A", 600L, "default");
        DescribeDomainRecordInfoResponse record = DnsClientUtils.getDomainRecord(client, id);
        assertThat(record).extracting("RR", "type", "value").containsExactly("www", "A", "1.2.3.4");

        UpdateDomainRecordRequest update = new UpdateDomainRecordRequest();
        update.setRecordId(id);
        update.setRR("www");
        update.setType("CNAME");
        update.setValue("cdn.example.net");
        // The update turns the A record into a CNAME, and setRecordStatus returns the status it
        // set.
        DnsClientUtils.updateDomainRecord(client, update);
        assertThat(DnsClientUtils.setRecordStatus(client, id, "DISABLE")).isEqualTo("DISABLE");
        assertThat(DnsClientUtils.getDomainRecord(client, id)).extracting("type", "value", "status")
                .containsExactly("CNAME", "cdn.example.net", "DISABLE");

        DnsClientUtils.deleteDomainRecord(client, id);
        // Once the record is deleted, looking it up fails with DomainRecordNotBelongToUser.
        assertThatThrownBy(() -> DnsClientUtils.getDomainRecord(client, id))
                .isInstanceOf(RuntimeException.class).hasMessageContaining("DomainRecordNotBelongToUser");
    }
}
