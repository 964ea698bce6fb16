/*
 * Prints a "CHAT-" tagged line for each state change of the chat XMPP connection. Only an error
 * close does more. While ImManager.isLoginSuccess is still false, it reports the failure to the
 * listener given at construction and then logs out both the chat and the notice managers.
 */
package com.aldaza.bangwoba.callback;

import com.aldaza.bangwoba.manager.ImManager;
import com.aldaza.bangwoba.manager.NoticeXmppManager;
import com.aldaza.bangwoba.manager.XmppManager;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Description：Xmpp连接状态的回调(聊天连接Listener)
 */

public class ChatConnectListener implements ConnectionListener {

    private OnXmppLoginListener xmppLoginListener;

    /**
     * Prefix on every printed line, so this connection's output can be told apart from the
     * "NOTICE-" lines of the notice listener.
     */
    private String tag = "CHAT-";

    public ChatConnectListener(OnXmppLoginListener xmppLoginListener) {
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
        if (!ImManager.isLoginSuccess) {
            System.out.println(tag + "logout");
            // The listener hears of the failure before either connection is logged out.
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
