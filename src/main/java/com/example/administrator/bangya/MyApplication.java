/*
 * Application entry that keeps the application Context in a static field for code that has none,
 * such as XmppManager's trust manager. It also registers ByAppManager before any activity starts;
 * getContext returns null until onCreate runs.
 */
package com.example.administrator.bangya;

import aldaza.com.GNApplication;
import android.content.Context;

import com.aldaza.bangwoba.manager.ByAppManager;

public class MyApplication extends GNApplication {
    private static Context context;
    public static String deviceToken = "";

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        registerActivityLifecycleCallbacks(new ByAppManager());
    }

    public static Context getContext() {
        return context;
    }
}
