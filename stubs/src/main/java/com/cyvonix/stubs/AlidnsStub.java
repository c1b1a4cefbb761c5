/*
 * Stand-in for the Alibaba Cloud DNS API server, http://alidns.aliyuncs.com (RPC style, version
 * 2015-01-09, Format=JSON), as aliyun-java-sdk-alidns calls it. It is not the real service: it
 * keeps the seeded domains, one DNS product instance and the records added to them in memory,
 * checks the access key and the HMAC-SHA1 signature of each call, and answers the actions that
 * DnsClientUtils sends in the JSON layout the SDK's unmarshallers read. Errors come as the service
 * gives them: an HTTP 4xx status with RequestId, Code and Message.
 */
package com.cyvonix.stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Alibaba Cloud DNS stand-in
 */
final class AlidnsStub implements Stubs.StandIn {

    private final String accessKeyId;
    private final String accessKeySecret;
    private final String instanceId;
    private final int domainLimit;
    private final List<String> dnsServers;
    /** domain name to its fields, in the order they were seeded */
    private final Map<String, Map<String, Object>> domains = new LinkedHashMap<>();
    /** record id to its fields */
    private final Map<String, Map<String, Object>> records = new LinkedHashMap<>();
    private long nextId = 1000;

    AlidnsStub(Properties settings) {
        accessKeyId = settings.getProperty("alidns.accessKeyId");
        accessKeySecret = settings.getProperty("alidns.accessKeySecret");
        instanceId = settings.getProperty("alidns.instanceId");
        domainLimit = Integer.parseInt(settings.getProperty("alidns.instanceDomainLimit"));
        dnsServers = List.of(settings.getProperty("alidns.dnsServers").split(","));
        for (String name : settings.getProperty("alidns.domains").split(",")) {
            Map<String, Object> domain = new LinkedHashMap<>();
            domain.put("DomainId", UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).toString());
            domain.put("DomainName", name);
            domain.put("CreateTime", Instant.now().toString());
            domains.put(name, domain);
        }
    }

    @Override
    public synchronized Stubs.Reply handle(Stubs.Call call) throws Exception {
        Map<String, String> p = call.params();
        authenticate(call.method(), p);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("RequestId", UUID.randomUUID().toString().toUpperCase());
        String action = String.valueOf(p.get("Action"));
        switch (action) {
            case "DescribeDomainInfo":
                reply.putAll(domain(required(p, "DomainName")));
                reply.put("DnsServers", Map.of("DnsServer", dnsServers));
                break;
            case "DescribeDomains":
                describeDomains(p, reply);
                break;
            case "DescribeDnsProductInstance":
                describeInstance(p, reply);
                break;
            case "BindInstanceDomains":
            case "UnbindInstanceDomains":
                bind(p, action.startsWith("Bind"), reply);
                break;
            case "AddDomainRecord":
                reply.put("RecordId", addRecord(p));
                break;
            case "DescribeDomainRecordInfo":
                reply.putAll(record(p));
                break;
            case "UpdateDomainRecord":
                reply.put("RecordId", updateRecord(p));
                break;
            case "SetDomainRecordStatus":
                setStatus(p, reply);
                break;
            case "DeleteDomainRecord":
                records.remove(record(p).get("RecordId"));
                reply.put("RecordId", p.get("RecordId"));
                break;
            default:
                throw fault(404, "InvalidAction.NotFound", "unknown action");
        }
        return new Stubs.Reply(200, reply);
    }

    /** Checks AccessKeyId and the signature as the service computes it (signature version 1.0) */
    private void authenticate(String method, Map<String, String> p) throws Exception {
        // Only the key id and the signature are checked here. The real service also rejects a
        // stale Timestamp and a reused SignatureNonce, and this stub lets both through.
        if (!accessKeyId.equals(p.get("AccessKeyId"))) {
            throw fault(404, "InvalidAccessKeyId.NotFound", "unknown access key");
        }
        StringJoiner query = new StringJoiner("&");
        new TreeMap<>(p).forEach((key, value) -> {
            if (!"Signature".equals(key)) {
                query.add(encode(key) + "=" + encode(value));
            }
        });
        String toSign = method + "&" + encode("/") + "&" + encode(query.toString());
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        String signature = Base64.getEncoder().encodeToString(mac.doFinal(toSign.getBytes(StandardCharsets.UTF_8)));
        if (!signature.equals(p.get("Signature"))) {
            throw fault(400, "SignatureDoesNotMatch",
                    "wrong signature, string to sign is:" + toSign);
        }
    }

    private void describeDomains(Map<String, String> p, Map<String, Object> reply) {
        long page = Long.parseLong(p.getOrDefault("PageNumber", "1"));
        long size = Long.parseLong(p.getOrDefault("PageSize", "20"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (String name : domains.keySet()) {
            all.add(domain(name));
        }
        int from = (int) Math.min(all.size(), (page - 1) * size);
        reply.put("TotalCount", all.size());
        reply.put("PageNumber", page);
        reply.put("PageSize", size);
        reply.put("Domains", Map.of("Domain", all.subList(from, (int) Math.min(all.size(), from + size))));
    }

    private void describeInstance(Map<String, String> p, Map<String, Object> reply) {
        instance(p);
        reply.put("InstanceId", instanceId);
        // Edition, bind limit and minimum TTL are fixed values from this stub and its settings,
        // whereas the real service reports the values of the purchased instance.
        reply.put("VersionCode", "version_personal");
        reply.put("VersionName", "Personal Edition");
        reply.put("BindDomainCount", domainLimit);
        reply.put("BindDomainUsedCount", boundCount());
        reply.put("TTLMinValue", 600);
        reply.put("DnsServers", Map.of("DnsServer", dnsServers));
    }

    /** Binds or unbinds each comma-separated name; unknown names and names in the wrong state fail */
    private void bind(Map<String, String> p, boolean bind, Map<String, Object> reply) {
        instance(p);
        int success = 0;
        int failed = 0;
        for (String name : required(p, "DomainNames").split(",")) {
            Map<String, Object> domain = domains.get(name.trim());
            if (null != domain && bind && null == domain.get("InstanceId") && boundCount() < domainLimit) {
                domain.put("InstanceId", instanceId);
                success++;
            } else if (null != domain && !bind && instanceId.equals(domain.get("InstanceId"))) {
                domain.remove("InstanceId");
                success++;
            } else {
                failed++;
            }
        }
        reply.put("SuccessCount", success);
        reply.put("FailedCount", failed);
    }

    /** How many domains are bound to the instance */
    private long boundCount() {
        return domains.values().stream().filter(d -> instanceId.equals(d.get("InstanceId"))).count();
    }

    private String addRecord(Map<String, String> p) {
        String name = required(p, "DomainName");
        Map<String, Object> domain = domain(name);
        Map<String, Object> record = new LinkedHashMap<>();
        record.put("RecordId", String.valueOf(nextId++));
        record.put("DomainName", name);
        record.put("DomainId", domain.get("DomainId"));
        fill(record, p);
        records.put((String) record.get("RecordId"), record);
        return (String) record.get("RecordId");
    }

    private String updateRecord(Map<String, String> p) {
        Map<String, Object> record = record(p);
        Map<String, Object> before = new LinkedHashMap<>(record);
        fill(record, p);
        if (before.equals(record)) {
            throw fault(400, "DomainRecordDuplicate", "record already exists");
        }
        return (String) record.get("RecordId");
    }

    /** Takes RR, Type and Value (required), TTL, Line and Priority from the call */
    private void fill(Map<String, Object> record, Map<String, String> p) {
        Map<String, Object> values = new LinkedHashMap<>();
        // Unlike the real service, the stub does not check that Type is a known record type, that
        // Value suits that type, or that TTL reaches the instance's minimum; it stores them as
        // sent.
        values.put("RR", required(p, "RR"));
        values.put("Type", required(p, "Type"));
        values.put("Value", required(p, "Value"));
        values.put("TTL", Long.parseLong(p.getOrDefault("TTL", String.valueOf(record.getOrDefault("TTL", 600L)))));
        values.put("Line", p.getOrDefault("Line", (String) record.getOrDefault("Line", "default")));
        if (p.containsKey("Priority")) {
            values.put("Priority", Long.parseLong(p.get("Priority")));
        }
        for (Map<String, Object> other : records.values()) {
            if (other != record && other.get("DomainName").equals(record.get("DomainName"))
                    && other.get("RR").equals(values.get("RR")) && other.get("Type").equals(values.get("Type"))
                    && other.get("Value").equals(values.get("Value"))) {
                throw fault(400, "DomainRecordDuplicate", "record already exists");
            }
        }
        record.putAll(values);
        record.putIfAbsent("Status", "ENABLE");
        record.putIfAbsent("Locked", false);
    }

    private void setStatus(Map<String, String> p, Map<String, Object> reply) {
        Map<String, Object> record = record(p);
        String status = required(p, "Status");
        if (!"ENABLE".equalsIgnoreCase(status) && !"DISABLE".equalsIgnoreCase(status)) {
            throw fault(400, "InvalidStatus", "status must be ENABLE or DISABLE");
        }
        record.put("Status", status.toUpperCase());
        reply.put("RecordId", record.get("RecordId"));
        reply.put("Status", status);
    }

    /** A copy of the domain's fields with its record count */
    private Map<String, Object> domain(String name) {
        Map<String, Object> domain = domains.get(name);
        if (null == domain) {
            throw fault(400, "InvalidDomainName.NoExist", "unknown domain");
        }
        Map<String, Object> copy = new LinkedHashMap<>(domain);
        copy.put("RecordCount", records.values().stream().filter(r -> name.equals(r.get("DomainName"))).count());
        return copy;
    }

    private Map<String, Object> record(Map<String, String> p) {
        Map<String, Object> record = records.get(required(p, "RecordId"));
        if (null == record) {
            throw fault(400, "DomainRecordNotBelongToUser", "unknown record");
        }
        return record;
    }

    private void instance(Map<String, String> p) {
        if (!instanceId.equals(required(p, "InstanceId"))) {
            throw fault(400, "InvalidInstanceId.NotFound", "unknown instance");
        }
    }

    private static String required(Map<String, String> p, String name) {
        String value = p.get(name);
        if (null == value || value.isEmpty()) {
            throw fault(400, "Missing" + name, name + " is required");
        }
        return value;
    }

    private static Stubs.Fault fault(int status, String code, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("RequestId", UUID.randomUUID().toString().toUpperCase());
        body.put("HostId", "alidns.aliyuncs.com");
        body.put("Code", code);
        body.put("Message", message);
        return new Stubs.Fault(status, body);
    }

    private static String encode(String value) {
        return URLEncoder.encode(value, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A")
                .replace("%7E", "~");
    }
}
