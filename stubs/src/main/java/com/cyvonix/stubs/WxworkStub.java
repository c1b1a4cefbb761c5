/*
 * Stand-in for the WeChat Work (wxwork) server API, https://qyapi.weixin.qq.com/cgi-bin/..., as
 * WxworkUtils calls it. It is not the real service: it issues access tokens for its one corp id
 * and secret, keeps them in memory for 7200 seconds, turns the login codes it knows into its
 * members, and checks token, agentid and users of each message sent. Errors come as the service
 * gives them: HTTP 200 with a non-zero errcode and an errmsg.
 */
package com.cyvonix.stubs;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

/**
 * WeChat Work stand-in
 */
final class WxworkStub implements Stubs.StandIn {

    private static final int EXPIRES_IN = 7200;

    private final String corpid;
    private final String secret;
    private final String agentid;
    private final Set<String> members;
    /** login code to member user id */
    private final Map<String, String> codes = new HashMap<>();
    /** issued token to the time it expires (ms) */
    private final Map<String, Long> tokens = new HashMap<>();
    private long nextMsgId = 1;

    WxworkStub(Properties settings) {
        corpid = settings.getProperty("wxwork.corpid");
        secret = settings.getProperty("wxwork.secret");
        agentid = settings.getProperty("wxwork.agentid");
        members = Set.of(settings.getProperty("wxwork.members").split(","));
        for (String pair : settings.getProperty("wxwork.codes").split(",")) {
            String[] codeAndUser = pair.split(":");
            codes.put(codeAndUser[0], codeAndUser[1]);
        }
    }

    @Override
    public synchronized Stubs.Reply handle(Stubs.Call call) throws Exception {
        Map<String, String> p = call.params();
        switch (call.path()) {
            case "/cgi-bin/gettoken":
                return gettoken(p);
            case "/cgi-bin/user/getuserinfo":
                checkToken(p);
                return ok("UserId", member(p.get("code")), "DeviceId", "");
            case "/cgi-bin/miniprogram/jscode2session":
                checkToken(p);
                return ok("corpid", corpid, "userid", member(p.get("js_code")),
                        "session_key", UUID.randomUUID().toString().replace("-", ""));
            case "/cgi-bin/message/send":
                checkToken(p);
                return send(Stubs.JSON.readTree(call.body()));
            default:
                throw new Stubs.Fault(404, Map.of("errmsg", "no such api"));
        }
    }

    private Stubs.Reply gettoken(Map<String, String> p) {
        if (!corpid.equals(p.get("corpid"))) {
            throw error(40013, "unknown corp id");
        }
        if (!secret.equals(p.get("corpsecret"))) {
            throw error(40001, "wrong secret");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        return ok("access_token", token, "expires_in", EXPIRES_IN);
    }

    /** Sends to the members among touser ("a|b"); the others are listed in invaliduser */
    private Stubs.Reply send(JsonNode message) {
        if (!agentid.equals(message.path("agentid").asText())) {
            throw error(40056, "unknown agent id");
        }
        StringJoiner invalid = new StringJoiner("|");
        int valid = 0;
        for (String user : message.path("touser").asText("").split("\\|")) {
            if (members.contains(user)) {
                valid++;
            } else if (!user.isEmpty()) {
                invalid.add(user);
            }
        }
        if (0 == valid) {
            throw error(81013, "no known user to send to");
        }
        return ok("invaliduser", invalid.toString(), "msgid", String.valueOf(nextMsgId++));
    }

    private void checkToken(Map<String, String> p) {
        Long expires = tokens.get(p.get("access_token"));
        if (null == expires) {
            throw error(40014, "unknown access token");
        }
        if (expires < System.currentTimeMillis()) {
            throw error(42001, "access token expired");
        }
    }

    private String member(String code) {
        String user = codes.get(code);
        if (null == user) {
            throw error(40029, "unknown login code");
        }
        return user;
    }

    private static Stubs.Reply ok(Object... pairs) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", 0);
        body.put("errmsg", "ok");
        for (int i = 0; i < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return new Stubs.Reply(200, body);
    }

    private static Stubs.Fault error(int errcode, String errmsg) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("errcode", errcode);
        body.put("errmsg", errmsg);
        return new Stubs.Fault(200, body);
    }
}
