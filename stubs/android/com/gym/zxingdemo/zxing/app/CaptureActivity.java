/*
 * Stand-in for the zxing demo's CaptureActivity, a camera scanner (a device this host lacks):
 * a plain screen that opens and is closed with back, giving no scan result.
 */
package com.gym.zxingdemo.zxing.app;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class CaptureActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("扫一扫");
        setContentView(text);
    }
}
