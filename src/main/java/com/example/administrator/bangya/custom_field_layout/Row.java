/*
 * Shared builder for read-only field rows. add creates a horizontal row holding the title and
 * appends it to the parent. value or check then appends the right-hand view through the private
 * add, which sets its text and colour.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.administrator.bangya.utils.Utils;

//各只读字段共用的一行: 左边标题(必填时前面有红色*), 右边的值
class Row {
    static LinearLayout add(Context context, LinearLayout parent, String title, boolean required) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        int pad = Utils.dipToPixel(context, 12);
        row.setPadding(pad, pad, pad, pad);
        // The span covers index 0 to 1, which is the "*" only when the field is required. Example:
        // the title "Name" with required set becomes "*Name" with a red first character.
        SpannableString text = new SpannableString((required ? "*" : "") + title);
        if (required) {
            text.setSpan(new ForegroundColorSpan(Color.RED), 0, 1, 0);
        }
        TextView name = new TextView(context);
        name.setText(text);
        name.setTextColor(Color.BLACK);
        // The title gets weight 1 and each value view gets weight 2, so a row with one value
        // splits 1:2.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        parent.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return row;
    }

    //值用调用方给的颜色
    static TextView value(LinearLayout row, String value, String colour) {
        return add(row, new TextView(row.getContext()), value, colour);
    }

    //只读的勾选框
    static CheckBox check(LinearLayout row, String text, boolean checked, String colour) {
        CheckBox box = add(row, new CheckBox(row.getContext()), text, colour);
        box.setChecked(checked);
        box.setEnabled(false);
        return box;
    }

    /**
     * colour goes through Color.parseColor, which throws IllegalArgumentException on an unknown
     * string, so callers must pass a form such as "#333333".
     */
    private static <T extends TextView> T add(LinearLayout row, T view, String value, String colour) {
        view.setText(value == null ? "" : value);
        view.setTextColor(Color.parseColor(colour));
        row.addView(view, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        return view;
    }
}
