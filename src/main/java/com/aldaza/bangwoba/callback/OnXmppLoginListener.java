/*
 * Result callback with one method for success and one for failure.
 */
package com.aldaza.bangwoba.callback;

//登录通知和聊天服务器的结果
public interface OnXmppLoginListener {
    void onLoginSuccess();

    void onLoginFailed();
}
