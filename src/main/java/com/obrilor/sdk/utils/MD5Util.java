package com.obrilor.sdk.utils;

import java.security.MessageDigest;

/**
 * MD5 digest of a text as upper-case hex, the form the SDK's request signs use.
 */
public class MD5Util {

    public static String getMD5Hex(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
