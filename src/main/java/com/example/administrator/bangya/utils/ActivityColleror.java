/*
 * Tracks open screens in two static lists, one for login screens and one for all others. The lists
 * hold strong references, so each screen that is added must also be removed, or it stays
 * reachable.
 */
package com.example.administrator.bangya.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//记录打开的登录页和其它页面
public class ActivityColleror {
    public static List<Activity> logins = new ArrayList<>();
    public static List<Activity> activities = new ArrayList<>();

    public static void addlogin(Activity activity) {
        logins.add(activity);
    }

    public static void removelogin(Activity activity) {
        logins.remove(activity);
    }

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
