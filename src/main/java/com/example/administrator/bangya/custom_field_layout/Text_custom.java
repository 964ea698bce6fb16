/*
 * Adds a read-only row for a text-like custom field: Row.add builds the titled row and Row.value
 * fills it with the value in the given colour. Of the twelve parameters, only activity, layout,
 * title, value, required and colour are read.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.app.Activity;
import android.widget.LinearLayout;

//文本类字段(文本, 多行文本, 小数, 数字, 所属人)的只读行
public class Text_custom {
    public Text_custom(Activity activity, LinearLayout layout, String title, String value, int lines, boolean number,
                       boolean decimal, String columnName, boolean edit, boolean readOnly, boolean required, String colour) {
        Row.value(Row.add(activity, layout, title, required), value, colour);
    }
}
