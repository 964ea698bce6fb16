/*
 * Adds a read-only row showing the selected text; a null value shows as empty because Row turns
 * null into an empty string.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.app.Activity;
import android.widget.LinearLayout;

//下拉列表和日期的只读行: 显示选中的文字
public class Drop_down_custom {
    public Drop_down_custom(Activity activity, LinearLayout layout, String title, String value, String columnName,
                            boolean edit, boolean readOnly, boolean required, String colour) {
        Row.value(Row.add(activity, layout, title, required), value, colour);
    }
}
