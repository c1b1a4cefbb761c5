/*
 * Holds four DNS client settings in static fields so that code outside Spring can read them.
 * Spring calls setEnvironment when it creates this @Configuration bean. Each getter returns the
 * value given to its static setter if that value has text, and otherwise the matching dns.*
 * property from the stored Environment. A getter that falls back must not run before Spring has
 * injected the Environment.
 */
package com.cyvonix.dns;

import org.springframework.context.EnvironmentAware;
import org.springframework.context.annotation.Configuration;
import org.springframework.core.env.Environment;
import org.springframework.util.StringUtils;

@Configuration
public class DnsConfiguration implements EnvironmentAware {

	/**
	 * Static so that the static getters can reach it; it stays null until Spring calls
	 * setEnvironment.
	 */
	private static Environment environment;

	private static String regionId;

	private static String accessKey;

	private static String secretKey;

	private static String instanceId;

	@Override
	public void setEnvironment(Environment environment) {
		DnsConfiguration.environment = environment;
	}

	public static String getRegionId() {
		// hasText treats null, empty and whitespace-only values as unset, so setting "  " still
		// falls back to the dns.regionId property.
		if (StringUtils.hasText(regionId)) {
			return regionId;
		}

		return environment.getProperty("dns.regionId");
	}

	public static void setRegionId(String regionId) {
		DnsConfiguration.regionId = regionId;
	}

	public static String getAccessKey() {
		if (StringUtils.hasText(accessKey)) {
			return accessKey;
		}

		return environment.getProperty("dns.accessKey");
	}

	public static void setAccessKey(String accessKey) {
		DnsConfiguration.accessKey = accessKey;
	}

	public static String getSecretKey() {
		if (StringUtils.hasText(secretKey)) {
			return secretKey;
		}

		return environment.getProperty("dns.secretKey");
	}

	public static void setSecretKey(String secretKey) {
		DnsConfiguration.secretKey = secretKey;
	}

	public static String getInstanceId() {
		if (StringUtils.hasText(instanceId)) {
			return instanceId;
		}

		return environment.getProperty("dns.instanceId");
	}

	public static void setInstanceId(String instanceId) {
		DnsConfiguration.instanceId = instanceId;
	}

}
