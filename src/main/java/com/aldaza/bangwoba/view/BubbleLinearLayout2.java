/*
 * A LinearLayout with only the constructor used for inflation from layout XML.
 */
package com.aldaza.bangwoba.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

//气泡样式的弹窗布局
public class BubbleLinearLayout2 extends LinearLayout {
    public BubbleLinearLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
