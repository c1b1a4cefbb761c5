package com.cyvonix.web.util;

import com.cyvonix.web.configurer.WxworkConfiguration;
import com.cyvonix.web.exception.BusinessException;
import org.assertj.core.api.ThrowableAssert.ThrowingCallable;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

class WxworkUtilsCryptoTest {

    private static final String KEY = "abcdefghijklmnopqrstuvwxyz0123456789ABCDEFG";

    @BeforeEach
    void setUp() {
        WxworkConfiguration.setCorpid("corp");
        WxworkConfiguration.setToken("tok");
        WxworkConfiguration.setAesKey(KEY);
    }

    @AfterEach
    void reset() {
        WxworkConfiguration.setCorpid(null);
        WxworkConfiguration.setToken(null);
        WxworkConfiguration.setAesKey(null);
    }

    private static String cdata(String xml, String tag) {
        return xml.replaceAll("(?s).*<" + tag + "><!\\[CDATA\\[(.*?)]]>.*", "$1");
    }

    private static void fails(ThrowingCallable call, String message) {
        assertThatThrownBy(call).isInstanceOf(BusinessException.class).hasMessage(message);
    }

    @Test
    void encryptDecryptVerify() {
        String message = "<xml><Content>你好，企业微信</Content></xml>";
        String reply = WxworkUtils.encrypt(message, "1700000000", "n1");
        assertThat(reply).contains("<TimeStamp>1700000000</TimeStamp>", "<Nonce><![CDATA[n1]]></Nonce>");
        assertThat(WxworkUtils.decrypt(cdata(reply, "MsgSignature"), "1700000000", "n1", reply)).isEqualTo(message);
        // 16 + 4 + 51 + 4 bytes are padded to a multiple of 32, not of 16
        assertThat(java.util.Base64.getDecoder().decode(cdata(reply, "Encrypt")).length).isEqualTo(96);
        // the round trip would hide a symmetric fault: the length goes in network byte order
        assertThat(CryptoUtils.intToBytes(51)).containsExactly(0, 0, 0, 51);

        String echo = WxworkUtils.encrypt("echo-42", "1", "n2");
        assertThat(WxworkUtils.verify(cdata(echo, "MsgSignature"), "1", "n2", cdata(echo, "Encrypt")))
                .isEqualTo("echo-42");
    }

    @Test
    void rejects() {
        String reply = WxworkUtils.encrypt("hi", "1", "n");
        String signature = cdata(reply, "MsgSignature");
        fails(() -> WxworkUtils.decrypt(signature + "0", "1", "n", reply), "签名验证错误");
        // sha1("123abctokxyz"): timestamp, nonce, token and echostr sorted and joined; the check passes
        fails(() -> WxworkUtils.verify("7bb7fe81820574cfb3a2cf4834e8dc30a47b8d42", "123", "abc", "xyz"), "AES解密失败");
        WxworkConfiguration.setCorpid("other");
        fails(() -> WxworkUtils.decrypt(signature, "1", "n", reply), "CorpID非法");
        // a post signed for "tok" but encrypted with another key: under KEY its padding looks
        // valid and its length reads 2137997256, which must be refused before anything is copied
        String other = "ies5K3gNSuiWcH33GVrn3OXlw9/1/UI+B0MjEDvyzwuPjGAIA+LoRYxfcPR/RjHTkUNLMfkEszEU7KllNkC6JA==";
        fails(() -> WxworkUtils.decrypt("208a01908eef11a7338b608251eb56be10a037b4", "1", "n",
                "<xml><Encrypt>" + other + "</Encrypt></xml>"), "解密数据异常");
        WxworkConfiguration.setAesKey(KEY.substring(1));
        fails(() -> WxworkUtils.encrypt("hi", "1", "n"), "AesKey非法");
    }
}
