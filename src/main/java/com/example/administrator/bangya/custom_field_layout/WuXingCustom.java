/*
 * Adds a read-only rating row whose value is a string of filled and empty stars, placed through
 * Row.add and Row.value in the given colour.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

//评星的只读行: 共 count 颗星, 其中 given 颗亮
public class WuXingCustom {
    public WuXingCustom(Activity activity, LinearLayout layout, String title, String columnName, String value, boolean edit,
                        int given, int count, LayoutInflater inflater, boolean required, String colour) {
        StringBuilder stars = new StringBuilder();
        // For example, given 2 and count 5 gives "★★☆☆☆". A given of count or more fills every
        // star, and a count of 0 or less gives an empty string.
        for (int i = 0; i < count; i++) {
            stars.append(i < given ? '★' : '☆');
        }
        Row.value(Row.add(activity, layout, title, required), stars.toString(), colour);
    }
}
