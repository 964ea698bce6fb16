/*
 * Shows a screen that holds only a single TextView with its label.
 */
package com.example.administrator.bangya.workorder;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

//工单的流转记录页
public class Returnjilu extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("流转记录");
        setContentView(text);
    }
}
