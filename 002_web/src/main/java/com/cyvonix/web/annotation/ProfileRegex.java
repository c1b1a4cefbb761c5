/*
 * Spring evaluates ProfileRegexCondition on each annotated class or bean method and skips
 * registering it when that condition does not match.
 */
package com.cyvonix.web.annotation;

import com.cyvonix.web.ProfileRegexCondition;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Conditional;

/**
 * 环境变量匹配，用于bean的实例化控制
 *
 */
@Target({ElementType.METHOD, ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Conditional(ProfileRegexCondition.class)
public @interface ProfileRegex {
    // Pattern handed to ProfileRegexCondition; required, since there is no default.
    String value();
}
