/*
 * Checks that ByteArray in the web and webkit packages appends byte arrays and string bytes in
 * call order and skips a null string.
 */
package com.cyvonix.web.model;

import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;

class ByteArrayTest {

    @Test
    void bytesAndStringsInOrderNullSkipped() {
        // The two array bytes, then 'a', then the three bytes expected for the string's last
        // character.
        byte[] expected = {1, 2, 'a', -28, -72, -83};
        assertThat(new ByteArray().addValue(new byte[]{1, 2}).addValue((String) null).addValue("a中").toBytes())
                .isEqualTo(expected);
        assertThat(new com.cyvonix.webkit.model.ByteArray().addValue(new byte[]{1, 2}).addValue((String) null)
                .addValue("a中").toBytes()).isEqualTo(expected);
    }
}
