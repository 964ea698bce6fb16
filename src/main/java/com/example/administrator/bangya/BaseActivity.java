/*
 * Base activity that requires each subclass to supply initView.
 */
package com.example.administrator.bangya;

import android.support.v7.app.AppCompatActivity;

//各页面的基类
public abstract class BaseActivity extends AppCompatActivity {
    protected abstract void initView();
}
