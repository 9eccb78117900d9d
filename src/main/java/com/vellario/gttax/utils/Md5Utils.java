/*
 * Hashes the UTF-8 bytes of the text with MD5 and returns the digest as 32 lowercase hex
 * characters.
 */
package com.vellario.gttax.utils;

import java.security.MessageDigest;

public class Md5Utils {

    public static String md5(String text){
        StringBuffer md5StrBuff = new StringBuffer();
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.reset();
            digest.update(text.getBytes("UTF-8"));
            byte[] bytes = digest.digest();
            for (int i = 0; i < bytes.length; i++) {
                // Bytes below 0x10 give one hex digit, so a 0 is prefixed: 0x0a becomes 0a, which
                // keeps every byte at two characters.
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    md5StrBuff.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
        } catch (Exception e) {
            md5StrBuff.setLength(0);
            // Any failure, including null text, comes out as a RuntimeException that carries no
            // message or cause.
            throw new RuntimeException();
        }
        return md5StrBuff.toString();
    }
}
