/*
 * Parses in the device's default time zone; a string that doesn't match the pattern gives 0
 * instead of an exception.
 */
package com.aldaza.bangwoba.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

//聊天时间的换算
public class ChatTimeUtil {
    //"yyyy-MM-dd HH:mm:ss" 转成毫秒, 解析不了时为 0
    public static long string2Millis(String time) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(time).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
