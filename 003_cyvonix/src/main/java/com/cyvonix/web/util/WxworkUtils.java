/*
 * Builds the encrypted callback exchange and plain HTTP calls for an enterprise messaging API,
 * reading corp id, token, AES key, secret and agent id from WxworkConfiguration. Outgoing replies
 * flow encrypt, then signature, then generate; incoming posts flow extract, a signature check,
 * then decrypt, and URL verification skips extract. The private encrypt and decrypt share one byte
 * layout: a 16-byte random prefix, a 4-byte length, the message, the corp id, then padding. The
 * HTTP methods only build queries through HttpMessage and pass the response type to
 * OkHttpUtils.execute.
 */
package com.cyvonix.web.util;

import com.cyvonix.web.configurer.WxworkConfiguration;
import com.cyvonix.web.enums.HttpMethod;
import com.cyvonix.web.exception.BusinessException;
import com.cyvonix.web.model.ByteArray;
import com.cyvonix.web.model.HttpMessage;
import com.cyvonix.web.wxwork.WxworkSendStatus;
import com.cyvonix.web.wxwork.WxworkSession;
import com.cyvonix.web.wxwork.WxworkTokenInfo;
import com.cyvonix.web.wxwork.WxworkUserInfo;
import com.cyvonix.webkit.wxwork.WxworkMessage;

import java.io.StringReader;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 企业微信工具类
 */
public abstract class WxworkUtils {

    /** ACCESS_TOKEN服务器地址 */
    private static final String ACCESS_TOKEN = "https://qyapi.weixin.qq.com/cgi-bin/gettoken";
    /** CODE2USERINFO服务器地址 */
    private static final String CODE2USERINFO = "https://qyapi.weixin.qq.com/cgi-bin/user/getuserinfo";
    /** CODE2SESSION服务器地址 */
    private static final String CODE2SESSION = "https://qyapi.weixin.qq.com/cgi-bin/miniprogram/jscode2session";
    /** SEND_MESSAGE服务器地址 */
    private static final String SEND_MESSAGE = "https://qyapi.weixin.qq.com/cgi-bin/message/send";

    /**
     * 加密消息
     * @param text 消息内容
     * @return 加密消息
     */
    private static String encrypt(final String text) {
        // 校验AesKey长度
        if (WxworkConfiguration.getAesKey().length() != 43) {
            throw new BusinessException("AesKey非法");
        }

        // A 43-character Base64 key plus one '=' is 44 characters, which decodes to 32 bytes, an
        // AES-256 key; the length check above runs before decoding.
        byte[] aesKey = Base64.decodeToBytes(WxworkConfiguration.getAesKey() + "=");
        byte[] textBytes = text.getBytes(Constants.CHARSET);
        ByteArray byteArray = new ByteArray();
        // decrypt reads the length at offset 16, so this prefix must encode to exactly 16 bytes.
        byteArray.addValue(WebUtils.randomString(16));
        // The four-byte length lets decrypt find where the message ends and the corp id begins.
        byteArray.addValue(CryptoUtils.intToBytes(textBytes.length));
        byteArray.addValue(textBytes);
        byteArray.addValue(WxworkConfiguration.getCorpid());
        // The padding is derived from the size so far and must bring the total to a multiple of
        // 16, because the cipher uses NoPadding; otherwise doFinal throws and the failure is
        // wrapped below.
        byteArray.addValue(PKCS7Padding.encode(byteArray.size()));

        // 开始加密
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            // The IV is the first 16 bytes of the key, so encrypt and decrypt derive the same IV
            // without transmitting one.
            IvParameterSpec iv = new IvParameterSpec(aesKey, 0, 16);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            return Base64.encodeToString(cipher.doFinal(byteArray.toBytes()));
        } catch (Exception ex) {
            throw new BusinessException("AES加密失败", ex);
        }
    }

    /**
     * 解密消息
     * @param text 待解密消息
     * @return 消息内容
     */
    private static String decrypt(final String text) {
        // 校验AesKey长度
        if (WxworkConfiguration.getAesKey().length() != 43) {
            throw new BusinessException("AesKey非法");
        }

        byte[] aesKey = Base64.decodeToBytes(WxworkConfiguration.getAesKey() + "=");
        byte[] original;
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
            IvParameterSpec iv = new IvParameterSpec(aesKey, 0, 16);
            cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
            // NoPadding leaves the padding bytes in the output, and PKCS7Padding.decode strips
            // them below. Decoded input whose length is not a multiple of 16 fails here.
            original = cipher.doFinal(Base64.decodeToBytes(text));
        } catch (Exception ex) {
            throw new BusinessException("AES解密失败", ex);
        }

        // 获取随机字符串、XML和CorpID
        String xmlContent;
        String corpid;
        try {
            byte[] bytes = PKCS7Padding.decode(original);
            // Example: if bytes 16..19 encode 5, the message is bytes 20..24 and the corp id runs
            // from 25 to the end. A negative or oversized length makes the slicing throw, and the
            // catch reports it as 解密数据异常.
            int xmlLength = CryptoUtils.bytesToInt(Arrays.copyOfRange(bytes, 16, 20));
            xmlContent = new String(bytes, 20, xmlLength, Constants.CHARSET);
            corpid = new String(Arrays.copyOfRange(bytes, 20 + xmlLength, bytes.length), Constants.CHARSET);
        } catch (Exception ex) {
            throw new BusinessException("解密数据异常", ex);
        }
        // 校验CorpID
        if (!corpid.equals(WxworkConfiguration.getCorpid())) {
            throw new BusinessException("CorpID非法");
        }
        return xmlContent;
    }

    /**
     * 从XML中解析 Encrypt
     * @param text XML
     * @return Encrypt
     */
    private static String extract(final String text) {
        // 解析XML获取Encrypt
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

            // 开启安全性
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbf.setXIncludeAware(false);
            dbf.setExpandEntityReferences(false);

            DocumentBuilder db = dbf.newDocumentBuilder();
            StringReader sr = new StringReader(text);
            InputSource is = new InputSource(sr);
            Document document = db.parse(is);
            Element root = document.getDocumentElement();
            // getElementsByTagName searches all descendants, so the first Encrypt in document
            // order is used. If none exists, item(0) is null, and the resulting
            // NullPointerException is reported as XML解析失败.
            NodeList encrypt = root.getElementsByTagName("Encrypt");
            return encrypt.item(0).getTextContent();
        } catch (Exception ex) {
            throw new BusinessException("XML解析失败", ex);
        }
    }

    /**
     * 生成回复消息
     * @param encrypt 加密消息
     * @param signature 签名
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @return 回复消息
     */
    private static String generate(final String encrypt, final String signature, final String timestamp,
                                   final String nonce) {
        // The %1$ to %4$ markers index the arguments by position. Encrypt is Base64, which cannot
        // contain ]]>, so its CDATA section stays well-formed; TimeStamp is written without CDATA.
        String format = "<xml>\n"
            + "<Encrypt><![CDATA[%1$s]]></Encrypt>\n"
            + "<MsgSignature><![CDATA[%2$s]]></MsgSignature>\n"
            + "<TimeStamp>%3$s</TimeStamp>\n"
            + "<Nonce><![CDATA[%4$s]]></Nonce>\n"
            + "</xml>";
        return String.format(format, encrypt, signature, timestamp, nonce);
    }

    /**
     * 计算签名
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @param echostr 消息内容
     * @return 签名
     */
    private static String signature(final String timestamp, final String nonce, final String echostr) {
        try {
            String[] array = new String[]{WxworkConfiguration.getToken(), timestamp, nonce, echostr};
            // Sorting makes the digest independent of argument order. For example, token "tok",
            // timestamp "123", nonce "abc" and payload "xyz" join as "123abctokxyz". A null
            // element makes the sort throw, which is reported as SHA签名失败.
            Arrays.sort(array);
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < array.length; i++) {
                builder.append(array[i]);
            }
            return CryptoUtils.shaDigest(builder.toString());
        } catch (Exception ex) {
            throw new BusinessException("SHA签名失败", ex);
        }
    }

    /**
     * 获取接口调用凭证（access_token）
     * @param secret 应用秘钥
     * @return 接口调用凭证
     */
    public static WxworkTokenInfo accessToken(final String secret) {
        // The secret goes out as a query parameter; the no-argument overload below supplies the
        // configured secret.
        return OkHttpUtils.execute(HttpMessage.builder().url(ACCESS_TOKEN).build()
                .addQuery("corpid", WxworkConfiguration.getCorpid())
                .addQuery("corpsecret", secret), WxworkTokenInfo.class);
    }

    /**
     * 获取接口调用凭证（access_token）
     * @return 接口调用凭证
     */
    public static WxworkTokenInfo accessToken() {
        return accessToken(WxworkConfiguration.getSecret());
    }

    /**
     * code换取用户信息
     * @param accessToken 接口调用凭证
     * @param code 用户凭证
     * @return 用户信息
     */
    public static WxworkUserInfo code2UserInfo (final String accessToken, final String code) {
        return OkHttpUtils.execute(HttpMessage.builder().url(CODE2USERINFO).build()
                .addQuery("access_token", accessToken)
                .addQuery("code", code), WxworkUserInfo.class);
    }

    /**
     * code换取会话信息
     * @param accessToken 接口调用凭证
     * @param code 用户凭证
     * @return 会话信息
     */
    public static WxworkSession code2Session(final String accessToken, final String code) {
        // The code is sent as js_code, and grant_type is fixed to authorization_code.
        return OkHttpUtils.execute(HttpMessage.builder().url(CODE2SESSION).build()
                .addQuery("access_token", accessToken)
                .addQuery("js_code", code)
                .addQuery("grant_type", "authorization_code"),WxworkSession.class);
    }

    /**
     * 发送消息
     * @param accessToken 接口调用凭证
     * @param formData 表单参数
     * @return 发送状态
     */
    public static WxworkSendStatus sendMessage(final String accessToken, final Map<String, Object> formData) {
        // 公共参数补齐
        if (!formData.containsKey("agentid") || Assert.isEmpty(formData.get("agentid"))) {
            // This writes into the caller's map, so formData must be mutable; an agentid that is
            // already present and non-empty is kept.
            formData.put("agentid", WxworkConfiguration.getAgentid());
        }
        // agentid travels in the POSTed form data, while access_token goes in the query string.
        return OkHttpUtils.execute(HttpMessage.builder().url(SEND_MESSAGE)
                .method(HttpMethod.POST)
                .formData(formData).build()
                .addQuery("access_token", accessToken), WxworkSendStatus.class);
    }

    /**
     * 发送消息
     * @param accessToken 接口调用凭证
     * @param message 表单参数
     * @return 发送状态
     */
    public static WxworkSendStatus sendMessage(final String accessToken, final WxworkMessage message) {
        // OrikaUtils.beanToMap produces the map that the overload above then fills with agentid.
        return sendMessage(accessToken, OrikaUtils.beanToMap(message));
    }

    /**
     * 加密消息
     * @param message 消息
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @return 待发送的已加密消息
     */
    public static String encrypt(final String message, final String timestamp, final String nonce) {
        // The signature covers the ciphertext rather than the plaintext, matching what decrypt
        // verifies on incoming posts.
        String encrypt = encrypt(message);
        String signature = signature(timestamp, nonce, encrypt);
        return generate(encrypt, signature, timestamp, nonce);
    }

    /**
     * 解密消息
     * @param signature 签名
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @param postData 待解密消息
     * @return 解密消息
     */
    public static String decrypt(final String signature, final String timestamp, final String nonce,
                                 final String postData) {
        // 提取Encrypt
        String echostr = extract(postData);
        // The signature is checked before any AES work, so a mismatched post fails before
        // decryption.
        String validate = signature(timestamp, nonce, echostr);
        if (!validate.equals(signature)) {
            throw new BusinessException("签名验证错误");
        }
        return decrypt(echostr);
    }

    /**
     * 验证URL
     * @param signature 签名
     * @param timestamp 时间戳
     * @param nonce 随机字符串
     * @param echostr 随机字符串
     * @return 解密随机字符串
     */
    public static String verify(final String signature, final String timestamp, final String nonce,
                                final String echostr) {
        // Here echostr arrives as raw ciphertext, so no XML extraction comes before the check; the
        // returned value is the decrypted echostr.
        String validate = signature(timestamp, nonce, echostr);
        if (!validate.equals(signature)) {
           throw new BusinessException("签名验证错误");
        }
        return decrypt(echostr);
    }
}
