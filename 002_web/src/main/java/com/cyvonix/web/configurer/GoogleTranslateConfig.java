/*
 * Keeps the Google API key in static state so code outside Spring can read it. getApiKey returns a
 * key set through setApiKey when it has text. Otherwise it reads google.apiKey from the
 * Environment that Spring injects at startup. Before injection, the stored field is returned as
 * is.
 */
package com.cyvonix.web.configurer;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

/**
 * google 翻译配置
 *
 */
@Configuration
public class GoogleTranslateConfig implements EnvironmentAware {
    private static Environment environment;
    private static String apiKey;

    @Override
    public void setEnvironment(Environment environment) {
        GoogleTranslateConfig.environment = environment;
    }

    public static String getApiKey() {
        if (null != environment && !StringUtils.hasText(apiKey)) {
            return environment.getProperty("google.apiKey");
        }
        return apiKey;
    }

    public static void setApiKey(String apiKey) {
        GoogleTranslateConfig.apiKey = apiKey;
    }
}
