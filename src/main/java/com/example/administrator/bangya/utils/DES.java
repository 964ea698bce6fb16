/*
 * Hashes text as UTF-8 bytes with MD5 and returns the digest as hex.
 */
package com.example.administrator.bangya.utils;

import java.security.MessageDigest;

public class DES {
    //32位小写的 MD5
    public static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // "& 0xff" turns a negative byte into 0–255, so each byte prints as exactly two
                // digits. For example, -1 becomes "ff".
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            // Wraps the checked exceptions so callers need no try block.
            throw new IllegalStateException(e);
        }
    }
}
