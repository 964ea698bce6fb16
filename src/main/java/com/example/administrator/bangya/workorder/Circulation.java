/*
 * Shows a screen that holds only a single TextView with its label.
 */
package com.example.administrator.bangya.workorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

//工单的流转页
public class Circulation extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("流转");
        setContentView(text);
    }
}
