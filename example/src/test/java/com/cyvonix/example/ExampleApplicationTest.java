/*
 * Starts the full example application with MockMvc and captured console output, then runs one
 * scenario across all three endpoints. It covers the public greeting, an authenticated /me call
 * whose monitoring record must reach the log, a token that is refused, and a /greetings request
 * that fails validation and one that succeeds.
 */
package com.cyvonix.example;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

@SpringBootTest
@AutoConfigureMockMvc
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

    @Autowired
    MockMvc mvc;

    @Test
    void runsTheLibrary(CapturedOutput output) throws Exception {
        mvc.perform(get("/hello")).andExpect(status().isOk()).andExpect(content().string("hello"));
        // This passes only because the configured example.token matches the token that this header
        // carries; otherwise the Authenticator returns null and the call gets 401.
        mvc.perform(get("/me").header("Authorization", "Bearer demo-token"))
                .andExpect(status().isOk()).andExpect(jsonPath("$.name").value("demo"));
        // Both strings come from the MonitorLogger bean logging the record, so they depend on
        // @RequestMonitor recording both the request and the response.
        assertThat(output).contains("userToken=ExampleUser[name=demo]", "response=ExampleUser[name=demo]");
        // Any token other than the configured one makes the Authenticator return null, which gives
        // 401.
        mvc.perform(get("/me").header("Token", "other")).andExpect(status().isUnauthorized());
        mvc.perform(post("/greetings").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\" \"}"))
                .andExpect(status().is(453)).andExpect(jsonPath("$.errorMessage").value("name must not be blank"));
        mvc.perform(post("/greetings").contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"Ann\"}"))
                .andExpect(content().string("hello, Ann"));
    }
}
