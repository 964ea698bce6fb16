/*
 * Decodes Base64 text into a String. The one-argument form uses the platform default charset, and
 * the two-argument form uses the named charset.
 */
package com.example.administrator.bangya.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class BASE64 {
    public static String base64Decode(String s) {
        return new String(Base64.decode(s, Base64.DEFAULT));
    }

    /**
     * Throws UnsupportedEncodingException if the charset name is not supported.
     */
    public static String base64Decode(String s, String charset) throws UnsupportedEncodingException {
        return new String(Base64.decode(s, Base64.DEFAULT), charset);
    }
}
