/*
 * Adds a row with a disabled check box; calling equals on the literal means a null value cannot
 * throw and leaves the box unchecked.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

//复选框的只读行: value 为 "1" 时勾上
public class Checkbox {
    public Checkbox(Activity activity, LinearLayout layout, String title, String columnName, String value, boolean edit,
                    boolean required, LayoutInflater inflater, String colour) {
        Row.check(Row.add(activity, layout, title, required), "", "1".equals(value), colour);
    }
}
