/*
 * Adds one row holding the code text and a disabled "verified" check box set from checked; both
 * take the same colour.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.app.Activity;
import android.widget.LinearLayout;

//验证码的只读行: 验证码和是否已验证
public class Code {
    public Code(Activity activity, LinearLayout layout, String title, String columnName, boolean edit, String code,
                boolean checked, boolean required, String colour) {
        LinearLayout row = Row.add(activity, layout, title, required);
        Row.value(row, code, colour);
        Row.check(row, "已验证", checked, colour);
    }
}
