/*
 * Parses JSON into the given class with Gson and returns null on any parse exception instead of
 * throwing.
 */
package com.example.administrator.bangya.utils;

import com.google.gson.Gson;

public class JsonUtil {
    //解析不了时返回 null
    public static <T> T parser(String json, Class<T> clazz) {
        try {
            return new Gson().fromJson(json, clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
