/*
 * Watches the notice XMPP connection: each callback prints a "NOTICE-" tagged line, and an error
 * close is handled in two independent steps. First, if the error message begins with "conflict", a
 * global flag is set and an event is posted on the default EventBus. When the app is in the
 * background, a system notification is also shown. Second, while ImManager.isLoginSuccess is
 * false, the login listener is told of the failure and both the chat and notice managers are
 * logged out, as in the chat listener.
 */
package com.aldaza.bangwoba.callback;

import android.content.Context;
import android.content.Intent;

import com.aldaza.bangwoba.bean.MessageFragmentEvent;
import com.aldaza.bangwoba.global.Variable;
import com.aldaza.bangwoba.manager.ByAppManager;
import com.aldaza.bangwoba.manager.ByNotificationManager;
import com.aldaza.bangwoba.manager.ImManager;
import com.aldaza.bangwoba.manager.NoticeXmppManager;
import com.aldaza.bangwoba.manager.XmppManager;

import org.greenrobot.eventbus.EventBus;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Description：Xmpp连接状态的回调(通知连接Listener)
 */

public class NoticeConnectListener implements ConnectionListener {

    private OnXmppLoginListener xmppLoginListener;

    /**
     * Used only to reach the package manager and the notification manager when a conflict arrives
     * while the app is in the background.
     */
    private Context context;

    private String tag = "NOTICE-";

    public NoticeConnectListener(Context context, OnXmppLoginListener xmppLoginListener) {
        this.context = context;
        this.xmppLoginListener = xmppLoginListener;
    }

    @Override
    public void connected(XMPPConnection connection) {
        System.out.println(tag + "connected");
    }

    @Override
    public void authenticated(XMPPConnection connection, boolean resumed) {
        System.out.println(tag + "authenticated");
    }

    @Override
    public void connectionClosed() {
        System.out.println(tag + "connectionClosed");
    }

    @Override
    public void connectionClosedOnError(Exception e) {
        System.out.println(tag + "connectionClosedOnError");

        // The message may be null; the check below handles that before calling startsWith, so a
        // null message falls to the else branch.
        String message = e.getMessage();
        System.out.println("message " + message);
        // a "conflict" error means the account was logged in on another device
        if (message != null && message.startsWith("conflict")) {
            Variable.isConflict = true;
            MessageFragmentEvent eventBusEvent = new MessageFragmentEvent();
            eventBusEvent.setEventType(36);
            EventBus.getDefault().post(eventBusEvent);
            if (ByAppManager.getInstance().isAppBackground()) {
                // This notification passes the fixed id 4 and sound value 0, so every conflict
                // uses the same id rather than a new one.
                Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage("com.example.administrator.bangya");
                ByNotificationManager.getInstance(context).updateNotification(intent, "下线通知", "您的账号在其它设备登录，您被迫下线", 4, 0);
            }
        } else {
            System.out.println();
        }

        if (!ImManager.isLoginSuccess) {
            System.out.println(tag + "logout");
            xmppLoginListener.onLoginFailed();
            XmppManager.getInstance().logout();
            NoticeXmppManager.getInstance().logout();
        }
    }

    @Override
    public void reconnectingIn(int seconds) {
        System.out.println(tag + "reconnectingIn" + seconds);
    }

    @Override
    public void reconnectionFailed(Exception e) {
    }

    @Override
    public void reconnectionSuccessful() {
    }


}
