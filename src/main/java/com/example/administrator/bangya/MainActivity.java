/*
 * Home screen showing a single text label. On the first open after sign-in it starts the
 * message-server login through ImManager and reports the outcome as a toast.
 */
package com.example.administrator.bangya;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;
import android.widget.Toast;

import com.aldaza.bangwoba.callback.OnXmppLoginListener;
import com.aldaza.bangwoba.global.Variable;
import com.aldaza.bangwoba.manager.ImManager;

//登录后的主页
public class MainActivity extends AppCompatActivity implements OnXmppLoginListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("主页");
        setContentView(text);
        //登录后第一次打开时登录通知和聊天服务器
        if (Variable.isFirstLogin) {
            // The flag is cleared before the call, so a recreated activity doesn't start a second
            // login.
            Variable.isFirstLogin = false;
            ImManager.getInstance().loginXmpp(getApplicationContext(), this);
        }
    }

    @Override
    public void onLoginSuccess() {
        toast("已连接消息服务器");
    }

    @Override
    public void onLoginFailed() {
        toast("连接消息服务器失败");
    }

    /**
     * Posts the toast to the UI thread, so login callbacks arriving on any thread can use it.
     */
    private void toast(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
