/*
 * Spring condition for @ProfileRegex: the annotated component is accepted when any of the
 * annotation's regular expressions matches any active profile as a whole string.
 */
package com.cyvonix.web;

import com.cyvonix.web.annotation.ProfileRegex;

import java.util.List;
import java.util.regex.Pattern;

import org.springframework.context.annotation.Condition;
import org.springframework.context.annotation.ConditionContext;
import org.springframework.core.env.Environment;
import org.springframework.core.type.AnnotatedTypeMetadata;
import org.springframework.util.MultiValueMap;

public class ProfileRegexCondition implements Condition {

    @Override
    public boolean matches(ConditionContext context, AnnotatedTypeMetadata metadata) {
        //获得当前环境
        Environment environment = context.getEnvironment();
        //获得当前运行环境
        String[] profiles = environment.getActiveProfiles();
        // 获取该注解的属性
        MultiValueMap<String, Object> attributes = metadata.getAllAnnotationAttributes(ProfileRegex.class.getName());
        // Null attributes mean the annotation is absent, so the condition passes; with it present
        // but no active profiles, the loops find nothing and the result is false.
        if (null != attributes) {
            List<Object> profileRegexList = attributes.get("value");
            // for each regex in profileRegexList, looking for match in profiles
            for (Object profileRegex : profileRegexList) {
                for (String profile : profiles) {
                    // Pattern.matches needs the whole profile to match: "dev.*" accepts
                    // "dev-local", but "dev" does not.
                    if (Pattern.matches((String) profileRegex, profile)) {
                        return true;
                    }
                }
            }
            return false;
        }
        return true;
    }

}
