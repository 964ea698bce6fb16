/*
 * Holds the one XMPP connection. initSmackConfiguration must run first, then connect builds a
 * fresh connection from that configuration, then login. enableAutomaticReconnection and
 * addMessageListener act on whichever connection is current when they are called. The connection
 * field is volatile, and logout sets it to null, which is how the reconnect thread learns to stop.
 */
package com.aldaza.bangwoba.manager;

import com.aldaza.bangwoba.callback.XmppMessageListener;
import com.aldaza.bangwoba.callback.XmppStanzaFilter;
import com.example.administrator.bangya.MyApplication;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.StrictHostnameVerifier;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jxmpp.jid.parts.Resourcepart;
import org.jxmpp.stringprep.XmppStringprepException;

//聊天服务器的连接 (同 NoticeXmppManager 的写法), 密码是通知服务器给的一次性密码
@SuppressWarnings("deprecation")
public class XmppManager {
	//聊天服务器的主机名 (也是 XMPP 域) 和端口: 本机
	public static String HOST = "localhost";
	public static int PORT = 7223;
	//断线后隔几秒重连
	private static final int RECONNECT_DELAY = 5;

	private static XmppManager xmppManager;
	private volatile XMPPTCPConnection connection;
	private XMPPTCPConnectionConfiguration configuration;
	private ConnectionListener connectionListener;
	private XmppMessageListener messageListener;

	private XmppManager() {
	}

	public static XmppManager getInstance() {
		if(xmppManager == null) {
			xmppManager = new XmppManager();
		}

		return xmppManager;
	}

	public void initSmackConfiguration() throws XmppStringprepException, UnknownHostException {
		XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();

		// HOST is resolved here for the socket address and is also used as the XMPP domain.
		builder.setHostAddress(InetAddress.getByName(HOST));
		builder.setConnectTimeout(5000);
		builder.setPort(PORT);
		builder.setResource(Resourcepart.from("Mobile"));
		builder.setXmppDomain(HOST);
		builder.setSendPresence(true);

		// If TLS setup fails, the error is only printed and the builder is left without the custom
		// context and hostname verifier.
		try {
			SSLContext sslContext = SSLContext.getInstance("TLS");
			MemorizingTrustManager memorizingTrustManager = new MemorizingTrustManager(MyApplication.getContext());
			sslContext.init(null, new X509TrustManager[] { memorizingTrustManager }, new SecureRandom());
			builder.setCustomSSLContext(sslContext);
			// The strict name check runs first; a leaf pinned for the host passes even when the
			// name doesn't match.
			builder.setHostnameVerifier(memorizingTrustManager.wrapHostnameVerifier(new StrictHostnameVerifier()));
		} catch (NoSuchAlgorithmException | KeyManagementException e) {
			e.printStackTrace();
		}

		configuration = builder.build();
	}

	public void connect(ConnectionListener connectionListener) throws InterruptedException, XMPPException, SmackException, IOException {
		// Each call creates a new connection; the previous one is not disconnected here.
		connection = new XMPPTCPConnection(configuration);

		// Kept so that logout can remove this same listener.
		this.connectionListener = connectionListener;

		connection.addConnectionListener(connectionListener);
		connection.connect();
	}

	public void login(String userName, String passWord) throws InterruptedException, IOException, SmackException, XMPPException {
		connection.login(userName, passWord);
	}

	//断线 (不是被别处登录顶掉) 后每隔几秒用新的一次性密码重连, 直到连上或者退出登录
	public void enableAutomaticReconnection(final String userName, final String passWord, final String serviceId, final String agentId) {
		// Captured so the retry loop can tell whether this connection is still the current one.
		final XMPPTCPConnection current = connection;
		if(current == null) {
			return;
		}
		current.addConnectionListener(new AbstractConnectionListener() {
			@Override
			public void connectionClosedOnError(Exception e) {
				// Closes whose error message starts with "conflict" start no retry thread.
				if(e.getMessage() != null && e.getMessage().startsWith("conflict")) {
					return;
				}
				new Thread() {
					public void run() {
						// The loop stops once login succeeds or once logout or a new connect has
						// replaced the field. Each round waits RECONNECT_DELAY * 1000 = 5000 ms
						// and then fetches a fresh one-time password.
						while(connection == current && !current.isAuthenticated()) {
							try {
								Thread.sleep(RECONNECT_DELAY * 1000);
								String xmppPassWord = RequestManager.getInstance().getOtpPasswordFromPhPServer(userName, passWord, agentId, serviceId);
								// If the server gives no password, this round is skipped and the
								// loop waits again; errors from connect or login are printed and
								// retried the same way.
								if(xmppPassWord != null && connection == current) {
									if(!current.isConnected()) {
										current.connect();
									}
									current.login(userName, xmppPassWord);
								}
							} catch (InterruptedException e) {
								// An interrupt ends the retry thread for good.
								return;
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
				}.start();
			}
		});
	}

	public void addMessageListener(XmppMessageListener messageListener, XmppStanzaFilter stanzaFilter) {
		if(connection != null) {
			// Only one message listener stays registered, so a repeat call replaces the previous
			// one. With no connection the call is ignored.
			if(this.messageListener != null) {
				connection.removeSyncStanzaListener(this.messageListener);
			}

			this.messageListener = messageListener;
			connection.addSyncStanzaListener(messageListener, stanzaFilter);
		}
	}

	//告诉服务器坐席的状态 (1 在线)
	public void reportOnlineState(String agentId, String serviceId, int state) {
		// Blocking HTTP call; the reply is discarded.
		RequestManager.get("/state", "agentId", agentId, "serviceId", serviceId, "state", String.valueOf(state));
	}

	public void logout() {
		XMPPTCPConnection current = connection;
		if(current != null) {
			// The field is cleared before disconnecting, so any retry loop sees the change and
			// exits.
			connection = null;
			current.removeConnectionListener(connectionListener);
			if(messageListener != null) {
				current.removeSyncStanzaListener(messageListener);
				messageListener = null;
			}
			current.disconnect();
		}
	}

	public boolean isAuthenticated() {
		// Reading the volatile field once keeps a concurrent logout from nulling it between the
		// check and the call.
		XMPPTCPConnection current = connection;
		return (current != null && current.isAuthenticated());
	}
}
