/*
 * Starts the stand-ins for the four remote servers the library calls (AlidnsStub, TaobaoIpStub,
 * WeiboShortUrlStub, WxworkStub): HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443, with the
 * self-signed certificate of stubs.p12. A request goes to the stand-in named by its Host header,
 * so clients keep the real URLs and reach this machine through -Djdk.net.hosts.file=stubs/hosts
 * and -Djavax.net.ssl.trustStore=stubs/stubs.p12.
 */
package com.cyvonix.stubs;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Starts and stops all stand-ins; each start begins with the seed data of stubs.properties.
 */
public final class Stubs {

    /** Password of stubs.p12, as keystore here and as truststore in clients */
    public static final String PASSWORD = "stubspass";

    static final ObjectMapper JSON = new ObjectMapper().setSerializationInclusion(JsonInclude.Include.NON_NULL);

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;

    /** One request as a stand-in sees it: query and form parameters merged, and the raw body */
    record Call(String method, String path, Map<String, String> params, String body) {
    }

    /** One reply: the HTTP status and the object written as JSON */
    record Reply(int status, Object body) {
    }

    /** Thrown by a stand-in to answer with an error reply */
    static final class Fault extends RuntimeException {
        final Reply reply;

        Fault(int status, Object body) {
            this.reply = new Reply(status, body);
        }
    }

    interface StandIn {
        Reply handle(Call call) throws Exception;
    }

    private Stubs() {
    }

    public static synchronized void start() throws IOException {
        if (null != http) {
            return;
        }
        Properties settings = new Properties();
        try (InputStream in = Stubs.class.getResourceAsStream("/stubs.properties")) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Map<String, StandIn> hosts = Map.of(
                "alidns.aliyuncs.com", new AlidnsStub(settings),
                "ip.taobao.com", new TaobaoIpStub(settings),
                "api.weibo.com", new WeiboShortUrlStub(),
                "qyapi.weixin.qq.com", new WxworkStub(settings));
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        executor = Executors.newCachedThreadPool();
        http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", exchange -> dispatch(hosts, exchange));
            server.setExecutor(executor);
            server.start();
        }
    }

    public static synchronized void stop() {
        if (null == http) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-ins listening on 127.0.0.1:80 (HTTP) and 127.0.0.1:443 (HTTPS)");
    }

    private static SSLContext sslContext() throws IOException {
        try (InputStream in = Stubs.class.getResourceAsStream("/stubs.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException ex) {
            throw new IOException(ex);
        }
    }

    private static void dispatch(Map<String, StandIn> hosts, HttpExchange exchange) throws IOException {
        try {
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            StandIn standIn = hosts.get(host);
            Reply reply;
            if (null == standIn) {
                reply = new Reply(404, Map.of("error", "no stand-in for host " + host));
            } else {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                Map<String, String> params = new HashMap<>();
                parse(exchange.getRequestURI().getRawQuery(), params);
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (null != type && type.startsWith("application/x-www-form-urlencoded")) {
                    parse(body, params);
                }
                reply = handle(standIn, new Call(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                        params, body));
            }
            byte[] bytes = JSON.writeValueAsBytes(reply.body());
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(reply.status(), bytes.length);
            exchange.getResponseBody().write(bytes);
        } finally {
            exchange.close();
        }
    }

    private static Reply handle(StandIn standIn, Call call) {
        try {
            return standIn.handle(call);
        } catch (Fault fault) {
            return fault.reply;
        } catch (Exception ex) {
            return new Reply(500, Map.of("error", String.valueOf(ex)));
        }
    }

    private static void parse(String text, Map<String, String> params) {
        if (null == text || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
