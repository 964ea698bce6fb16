package com.example.administrator.bangya;

import aldaza.com.GNApplication;
import android.content.Context;

public class MyApplication extends GNApplication {
    private static Context context;
    public static String deviceToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
