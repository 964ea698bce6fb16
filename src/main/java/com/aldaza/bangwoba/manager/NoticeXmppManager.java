/*
 * Holds the single TCP connection to the notice XMPP server together with the chat manager,
 * message listener and reconnection manager tied to it. Callers must run initSmackConfiguration,
 * then connect, then login; connect builds a new connection from the stored configuration each
 * time. enableAutomaticReconnection and addMessageListener act only when a connection exists and
 * otherwise do nothing. logout detaches the stored listeners, disconnects and clears the
 * connection, after which isAuthenticated reports false.
 */
package com.aldaza.bangwoba.manager;

import android.content.Context;

import com.aldaza.bangwoba.global.Internet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager2;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat2.ChatManager;
import org.jivesoftware.smack.chat2.IncomingChatMessageListener;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

@SuppressWarnings("deprecation")
public class NoticeXmppManager {
	private static NoticeXmppManager xmppManager;
	/**
	 * Null until connect and again after logout; logout, isAuthenticated,
	 * enableAutomaticReconnection and addMessageListener check for null, while login does not and
	 * needs connect to have run first.
	 */
	private XMPPTCPConnection connection;
	private XMPPTCPConnectionConfiguration configuration;
	private ChatManager chatManager;
	private IncomingChatMessageListener messageListener;
	private ReconnectionManager2 reconnectionManager;
	private ConnectionListener connectionListener;
	
	private NoticeXmppManager() {		
	}
	
	public static NoticeXmppManager getInstance() {
		if(xmppManager == null) {
			xmppManager = new NoticeXmppManager();
		}
		
		return xmppManager;
	}
	
	/**
	 * Resolves the host name through DNS on the calling thread, so this blocks and throws
	 * UnknownHostException when the name cannot be resolved; the XMPP domain is set to the same
	 * name.
	 */
	public void initSmackConfiguration(Context context) throws XmppStringprepException, UnknownHostException {
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
		
		builder.setHostAddress(InetAddress.getByName(Internet.NOTICE_XMPP_SERVICE_NAME));
		builder.setConnectTimeout(5000);
		builder.setPort(7222);
		builder.setResource(Resourcepart.from("Mobile"));
		builder.setXmppDomain(Internet.NOTICE_XMPP_SERVICE_NAME);
		
		builder.setSendPresence(true);
		
		// One MemorizingTrustManager, built from the context, serves both as the TLS trust manager
		// and as the wrapper around the strict hostname verifier; if the SSLContext cannot be set
		// up, the error is printed and the configuration is built without the custom context.
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			MemorizingTrustManager memorizingTrustManager = new MemorizingTrustManager(context);
			sslContext.init(null, new X509TrustManager[] { memorizingTrustManager }, new SecureRandom());
			builder.setCustomSSLContext(sslContext);
			builder.setHostnameVerifier(memorizingTrustManager.wrapHostnameVerifier(new StrictHostnameVerifier()));
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}
	
		configuration = builder.build();
	}
	
	public void connect(ConnectionListener connectionListener) throws InterruptedException, XMPPException, SmackException, IOException {
		// Any earlier connection is not closed here; ImManager.loginXmpp logs out beforehand.
		connection = new XMPPTCPConnection(configuration);
		
		// Stored so logout can remove this same listener instance.
		this.connectionListener = connectionListener;
		
		connection.addConnectionListener(connectionListener);
		connection.connect();
	}
	
	public void enableAutomaticReconnection() {
		if(connection != null) {
			// Retries at a fixed delay of 5, as ReconnectionManager2 counts it, rather than a
			// growing back-off.
			reconnectionManager = ReconnectionManager2.getInstanceFor(connection);
			reconnectionManager.enableAutomaticReconnection();
			reconnectionManager.setReconnectionPolicy(ReconnectionManager2.ReconnectionPolicy.FIXED_DELAY);
			reconnectionManager.setFixedDelay(5);
		}
	}
	
	public void login(String userName, String passWord) throws InterruptedException, IOException, SmackException, XMPPException {
		connection.login(userName, passWord);
	}

	public void addMessageListener(IncomingChatMessageListener messageListener) {
		if(connection != null) {
			chatManager = ChatManager.getInstanceFor(connection);
						
			// Removes the previously stored listener, so repeated logins leave exactly one
			// incoming listener on the chat manager.
			if(this.messageListener != null) {
				chatManager.removeListener(this.messageListener);
			}
			
			this.messageListener = messageListener;
			chatManager.addIncomingListener(messageListener);
		}
	}

	public void logout() {
		if(connection != null) {
			// The listener is removed before disconnect, so it is not notified of this deliberate
			// close.
			connection.removeConnectionListener(connectionListener);
			
			if(chatManager != null) {
				chatManager.removeListener(messageListener);
			}
			connection.disconnect();
			// Cleared so isAuthenticated returns false and the next connect starts fresh;
			// chatManager and messageListener keep their old values.
			connection = null;
		}
	}
	
	public boolean isAuthenticated() {
		return (connection != null && connection.isAuthenticated());
	}
	
	/**
	 * Returns false until enableAutomaticReconnection has run on an existing connection.
	 */
	public boolean isReconnectionThreadAlive() {
		return (reconnectionManager != null && reconnectionManager.isReconnectionThreadAlive());
	}
}
