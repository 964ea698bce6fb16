/*
 * Wrapper over the private "imInfo" preferences. Each getInstance builds a new wrapper, and apply
 * writes to disk asynchronously.
 */
package com.aldaza.bangwoba.utils;

import android.content.Context;
import android.content.SharedPreferences;

//保存在本地的设置
public class SpHelper {
    private SharedPreferences sp;

    private SpHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences("imInfo", Context.MODE_PRIVATE);
    }

    public static SpHelper getInstance(Context context) {
        return new SpHelper(context);
    }

    //最后一条通知的时间(秒)
    public void putLastNoticeTime(String key, long time) {
        sp.edit().putLong(key, time).apply();
    }
}
