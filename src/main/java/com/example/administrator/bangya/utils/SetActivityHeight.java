package com.example.administrator.bangya.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

//状态栏占位的高度
public class SetActivityHeight {
    public static void setbarHeight2(Context context, View view) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.height = id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(lp);
    }
}
