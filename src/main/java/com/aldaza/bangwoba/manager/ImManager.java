/*
 * Signs in to two XMPP servers: a notice server whose password is derived locally from the user
 * name, and a chat server whose password is fetched through RequestManager. All network work runs
 * on a new background thread, and the result reaches OnXmppLoginListener from that thread. Both
 * managers are logged out before each attempt and again on any failure, so a retry starts with no
 * open connections. Automatic reconnection, the incoming-message listeners and the online-state
 * report are set up only after both logins succeed.
 */
package com.aldaza.bangwoba.manager;

import android.content.Context;

import com.aldaza.bangwoba.callback.ChatConnectListener;
import com.aldaza.bangwoba.callback.NoticeConnectListener;
import com.aldaza.bangwoba.callback.NoticeIncomingListener;
import com.aldaza.bangwoba.callback.OnXmppLoginListener;
import com.aldaza.bangwoba.callback.XmppMessageListener;
import com.aldaza.bangwoba.callback.XmppStanzaFilter;
import com.aldaza.bangwoba.global.Constant;
import com.aldaza.bangwoba.utils.MD5Encoder;

import java.util.Timer;
import java.util.TimerTask;

public class ImManager {
	
	/**
	 * Set false when a login attempt starts and true only after onLoginSuccess has run; it stays
	 * false after any failure.
	 */
	public static boolean isLoginSuccess;
	
	private static ImManager imManager;
	private Timer timer;
	
	private ImManager() {}
	
	public static ImManager getInstance() {
		if(imManager == null) {
			imManager = new ImManager();
		}
		
		return imManager;
	}

	public void loginXmpp(final Context context, final OnXmppLoginListener onXmppLoginListener) {
		System.out.println("loginXmpp");
		
		new Thread() {
			public void run() {
				isLoginSuccess = false;
				
				try {
					// Connect replaces each manager's connection object, so any connection left
					// from an earlier attempt is closed here first.
					XmppManager.getInstance().logout();
					NoticeXmppManager.getInstance().logout();
					
					String noticePassWord = createNoticePassWord(Constant.USER_NAME);
					
					NoticeXmppManager.getInstance().initSmackConfiguration(context);
					NoticeXmppManager.getInstance().connect(new NoticeConnectListener(context, onXmppLoginListener));
					NoticeXmppManager.getInstance().login(Constant.USER_NAME, noticePassWord);
					
					// Fetched after the notice login has finished; a null result means the notice
					// session already opened is closed and failure is reported without ever
					// contacting the chat server.
					String xmppPassWord = RequestManager.getInstance().getOtpPasswordFromPhPServer(Constant.USER_NAME, Constant.PASS_WORD, Constant.AGENT_ID, Constant.SERVICE_ID);
					if(xmppPassWord==null) {
						NoticeXmppManager.getInstance().logout();
						onXmppLoginListener.onLoginFailed();
						return;
					}
					
					XmppManager.getInstance().initSmackConfiguration();
					XmppManager.getInstance().connect(new ChatConnectListener(onXmppLoginListener));
					XmppManager.getInstance().login(Constant.USER_NAME, xmppPassWord);
				} catch (final Exception e) {
					XmppManager.getInstance().logout();
					NoticeXmppManager.getInstance().logout();
					
					onXmppLoginListener.onLoginFailed();
					
					e.printStackTrace();
					
					return;
				}
				
				// onLoginSuccess runs before the flag is set, so a listener that reads
				// isLoginSuccess inside the callback still sees false.
				onXmppLoginListener.onLoginSuccess();
				isLoginSuccess = true;
				
				// Reconnection and message listeners need a live connection, so they are attached
				// only after both logins have succeeded.
				NoticeXmppManager.getInstance().enableAutomaticReconnection();
				XmppManager.getInstance().enableAutomaticReconnection(Constant.USER_NAME, Constant.PASS_WORD,Constant.SERVICE_ID,Constant.AGENT_ID);
				
				NoticeXmppManager.getInstance().addMessageListener(new NoticeIncomingListener(context));
				XmppManager.getInstance().addMessageListener(new XmppMessageListener(context), new XmppStanzaFilter());
					
				XmppManager.getInstance().reportOnlineState(Constant.AGENT_ID, Constant.SERVICE_ID, 1);
			};
		}.start();
	}
	
	/**
	 * Returns at once because the work runs on a new thread; the caller gets no signal when both
	 * connections are closed.
	 */
	public void logoutXmpp() {
		new Thread() {
			public void run() {
				XmppManager.getInstance().logout();
				NoticeXmppManager.getInstance().logout();
			};
		}.start();
	}
	
	// The notice server password is the MD5 of the user name plus a fixed salt
	private String createNoticePassWord(String userName) {
		// If encoding throws, the stack trace is printed and this initial value is returned and
		// used as the notice password.
		String encodeString = "";
		
		try {
			encodeString = MD5Encoder.encode(userName + "NOTICE_PASSWORD_SALT");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return encodeString;
	}
	
	private void startTiming(final OnXmppLoginListener onXmppLoginListener) {
		timer = new Timer();
		
		TimerTask timerTask = new TimerTask() {
			int time = 0;
			
			@Override
			public void run() {
				time++;
				
				if(time == 8) {
					if((!XmppManager.getInstance().isAuthenticated()) || (!NoticeXmppManager.getInstance().isAuthenticated())) {
						XmppManager.getInstance().logout();
						NoticeXmppManager.getInstance().logout();
						
						onXmppLoginListener.onLoginFailed();
					}
					
					timer.cancel();
				}
			}
		};
		
		timer.schedule(timerTask, 0, 1000);
	}
}
