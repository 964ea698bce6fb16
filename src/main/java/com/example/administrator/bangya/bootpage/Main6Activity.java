/*
 * Screen that only shows a single fixed text label.
 */
package com.example.administrator.bangya.bootpage;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

//快速体验
public class Main6Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("快速体验");
        setContentView(text);
    }
}
