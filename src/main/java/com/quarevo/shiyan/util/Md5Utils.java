/*
 * Turns a string into the lowercase hexadecimal MD5 digest of its UTF-8 bytes, two hex characters
 * per digest byte, so the result has 32 characters.
 */
package com.quarevo.shiyan.util;

import java.security.MessageDigest;

/**
 * MD5 加密， 公共方法
 */
public class Md5Utils {
    /**
     * md5 签名
     *
     * @param s 签名字符串
     * @return 签名结果
     */
    public static String encodeByMd5(String s) {
        StringBuilder builder = new StringBuilder();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes("utf-8"));
            byte[] result = digest.digest();
            for (byte b : result) {
                builder.append(byteHex(b));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure returns the input unchanged; a null input throws inside the try and
            // yields the text "null".
            builder.append(s);
        }
        return builder.toString();
    }


    private static String byteHex(byte b) {
        char[] hexDigit = {
                '0', '1', '2', '3', '4', '5', '6', '7',
                '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        char[] buf = new char[2];
        // The byte is sign-extended to int, so the mask keeps only bits 4 to 7; for b = -1 both
        // nibbles are 15, giving "ff".
        int index = (b >>> 4 & 0xf);
        buf[0] = hexDigit[index];
        index = (b & 0xf);
        buf[1] = hexDigit[index];
        return new String(buf);
    }
}
