package com.cyvonix.example;

import com.cyvonix.web.model.UserToken;

/**
 * 登录用户
 */
public record ExampleUser(String name) implements UserToken {
}
