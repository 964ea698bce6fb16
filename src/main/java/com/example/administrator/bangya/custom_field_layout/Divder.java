/*
 * Appends a full-width light-grey line to the layout.
 */
package com.example.administrator.bangya.custom_field_layout;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

//两行之间的分割线
public class Divder {
    public Divder(Context context, LinearLayout layout) {
        View line = new View(context);
        line.setBackgroundColor(Color.parseColor("#e5e5e5"));
        // The height of 1 is in pixels, not dp.
        layout.addView(line, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    }
}
