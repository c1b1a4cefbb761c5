/*
 * Exposes WeChat Work settings (corp id, agent id, secret, token and AES key) through static
 * getters for code outside Spring. A value set through a setter wins. Otherwise each getter reads
 * the matching wxwork.* property from the Environment Spring injected at startup, without caching
 * it. Before injection, getters return the stored field, possibly null.
 */
package com.cyvonix.web.configurer;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 微信企业号配置
 *
 */
@Configuration
public class WxworkConfiguration implements EnvironmentAware {
    private static Environment environment;
    private static String corpid;
    private static Integer agentid;
    private static String secret;
    private static String token;
    private static String aesKey;

    @Override
    public void setEnvironment(Environment environment) {
        WxworkConfiguration.environment = environment;
    }

    public static String getCorpid() {
        // The String getters fall back on null or blank, so an empty string set by code still
        // yields the property.
        if (null != environment && !StringUtils.hasText(corpid)) {
            return environment.getProperty("wxwork.corpid");
        }
        return corpid;
    }

    public static void setCorpid(String corpid) {
        WxworkConfiguration.corpid = corpid;
    }

    public static Integer getAgentid() {
        // agentid is an Integer, so only null falls back. The Environment converts the property to
        // Integer and returns null when it is missing.
        if (null != environment && null == agentid) {
            return environment.getProperty("wxwork.agentid", Integer.class);
        }
        return agentid;
    }

    public static void setAgentid(Integer agentid) {
        WxworkConfiguration.agentid = agentid;
    }

    public static String getSecret() {
        if (null != environment && !StringUtils.hasText(secret)) {
            return environment.getProperty("wxwork.secret");
        }
        return secret;
    }

    public static void setSecret(String secret) {
        WxworkConfiguration.secret = secret;
    }

    public static String getToken() {
        if (null != environment && !StringUtils.hasText(token)) {
            return environment.getProperty("wxwork.token");
        }
        return token;
    }

    public static void setToken(String token) {
        WxworkConfiguration.token = token;
    }

    public static String getAesKey() {
        if (null != environment && !StringUtils.hasText(aesKey)) {
            return environment.getProperty("wxwork.aesKey");
        }
        return aesKey;
    }

    public static void setAesKey(String aesKey) {
        WxworkConfiguration.aesKey = aesKey;
    }
}
