/*
 * Activity lifecycle callback that counts started activities to tell whether any of them is
 * visible. Only onStart and onStop change the count; the other callbacks do nothing.
 */
package com.aldaza.bangwoba.manager;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

//记下应用有几个页面已启动; MyApplication 创建时建一个并注册这些回调
public class ByAppManager implements Application.ActivityLifecycleCallbacks {
    private static ByAppManager byAppManager;
    /**
     * Started minus stopped. Example: when A opens B, B starts (2) and then A stops (1), so the
     * app still counts as foreground.
     */
    private int startedCount;

    /**
     * Each new instance replaces the static one, and getInstance returns null until
     * MyApplication.onCreate has run.
     */
    public ByAppManager() {
        byAppManager = this;
    }

    public static ByAppManager getInstance() {
        return byAppManager;
    }

    //没有一个页面在前台
    public boolean isAppBackground() {
        return startedCount <= 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
