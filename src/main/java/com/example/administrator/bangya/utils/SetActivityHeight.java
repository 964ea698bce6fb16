/*
 * Sets a placeholder view's height to the system status bar height. This is meant for layouts that
 * draw under a transparent status bar.
 */
package com.example.administrator.bangya.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class SetActivityHeight {
    //状态栏透明后, 让占位的头部和状态栏一样高
    public static void setbarHeight2(Context context, View view) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The view must already have layout params, as it does once it sits inside a parent.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // If the system has no such dimen, the id is 0, so the view collapses to 0 height.
        params.height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(params);
    }
}
