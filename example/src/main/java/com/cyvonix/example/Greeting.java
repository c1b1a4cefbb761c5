package com.cyvonix.example;

import javax.validation.constraints.NotBlank;

/**
 * 请求体
 */
public record Greeting(@NotBlank(message = "name must not be blank") String name) {
}
