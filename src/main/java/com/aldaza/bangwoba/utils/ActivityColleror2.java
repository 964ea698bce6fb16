package com.aldaza.bangwoba.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

//记录打开的主要页面
public class ActivityColleror2 {
    public static List<Activity> mains = new ArrayList<>();

    public static void addActivitymain(Activity activity) {
        mains.add(activity);
    }

    public static void removeActivitymain(Activity activity) {
        mains.remove(activity);
    }
}
