/*
 * Passes the string straight to DES.md5 and returns its result.
 */
package com.aldaza.bangwoba.utils;

import com.example.administrator.bangya.utils.DES;

public class MD5Encoder {
    //32位小写的 MD5
    public static String encode(String s) {
        return DES.md5(s);
    }
}
