package com.example.administrator.bangya.utils;

import android.support.v7.app.AppCompatActivity;

//需要检查权限的页面的父类
public class CheckPermissionsActivity extends AppCompatActivity {
}
