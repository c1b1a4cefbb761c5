/*
 * Exposes WeChat official-account credentials through static getters. A value set through a setter
 * wins when it has text. Otherwise the getter reads wechat.appid or wechat.secret from the
 * Environment Spring injected. Environment values are not cached, so each call reads the property
 * again.
 */
package com.cyvonix.web.configurer;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * 微信公众号配置
 *
 */
@Configuration
public class WechatConfiguration implements EnvironmentAware {
    private static Environment environment;
    private static String appid;
    private static String secret;

    @Override
    public void setEnvironment(Environment environment) {
        WechatConfiguration.environment = environment;
    }

    public static String getAppid() {
        // Blank as well as null falls back, so setting an empty string does not hide the
        // configured property.
        if (null != environment && !StringUtils.hasText(appid)) {
            return environment.getProperty("wechat.appid");
        }
        return appid;
    }

    public static void setAppid(String appid) {
        WechatConfiguration.appid = appid;
    }

    public static String getSecret() {
        if (null != environment && !StringUtils.hasText(secret)) {
            return environment.getProperty("wechat.secret");
        }
        return secret;
    }

    public static void setSecret(String secret) {
        WechatConfiguration.secret = secret;
    }
}
