package com.cyvonix.web.util;

/**
 * Base64编码和解码实现类
 */
public abstract class Base64
{
    /**
     * 将传入的原文进行Base64编码
     * 
     * @param enText 传入的原文
     * @return 编码的密文
     * @see java.util.Base64.Encoder
     */
    public static String encode(String enText)
    {
        // 首先使用Constants.CHARSET对原文进行编码
        byte[] bytes = enText.getBytes(Constants.CHARSET);
        
        // 使用JDK的Base64编码API实现编码
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
    
    /**
     * Base64解码
     * 
     * @param deText 需要解码的密文
     * @return 解码后的原文
     * @see java.util.Base64.Decoder
     */
    public static String decode(String deText)
    {
        // 首先使用JDK的Base64解码API获得原文
        byte[] bytes = java.util.Base64.getDecoder().decode(deText);
        
        // 使用Constants.CHARSET字符集生成字符串
        // Decoding uses the same Constants.CHARSET as encode, so decode(encode(s)) returns s.
        // Invalid Base64 input, including line breaks, makes the JDK decoder throw an
        // IllegalArgumentException before this line is reached.
        return new String(bytes, Constants.CHARSET);
    }

    /**
     * Base64解码为字节
     *
     * @param deText 需要解码的密文
     * @return 解码后的字节
     */
    public static byte[] decodeToBytes(String deText)
    {
        return java.util.Base64.getDecoder().decode(deText);
    }

    /**
     * 将字节进行Base64编码
     *
     * @param bytes 传入的字节
     * @return 编码的密文
     */
    public static String encodeToString(byte[] bytes)
    {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
