/*
 * Adds one read-only row through Row: the given word shows first, and a tap replaces it with
 * value.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

//附件的只读行: 先显示"展开", 点开后显示附件内容
public class Address_custom {
    public Address_custom(Activity activity, LinearLayout layout, String title, String word, String columnName, boolean edit,
                          int type, LayoutInflater inflater, final String value, boolean required, String colour) {
        final TextView text = Row.value(Row.add(activity, layout, title, required), word, colour);
        text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null value shows as empty, and later taps set the same text again.
                text.setText(value == null ? "" : value);
            }
        });
    }
}
