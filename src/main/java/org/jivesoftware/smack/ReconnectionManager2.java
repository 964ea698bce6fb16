/*
 * Reconnects and logs in an XMPP connection again after it closes with an error, using a
 * background thread that waits a fixed delay between attempts. Each connection gets one manager
 * through getInstanceFor. The manager learns of closings through its connection listener. done
 * separates a normal close from an error close, and enabled must be switched on with
 * enableAutomaticReconnection before any retry happens.
 */
package org.jivesoftware.smack;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * 断线 (不是被别处登录顶掉) 后按固定间隔重连自己的连接, 用上次的账号密码登录.
 */
public class ReconnectionManager2 {

    public enum ReconnectionPolicy {
        FIXED_DELAY
    }

    /**
     * Weak keys mean the map does not keep a connection alive once nothing else refers to it.
     */
    private static final Map<AbstractXMPPConnection, ReconnectionManager2> instances = new WeakHashMap<>();

    private final AbstractXMPPConnection connection;
    /**
     * Both flags are read by the retry thread and written from listener callbacks, so they are
     * volatile.
     */
    private volatile boolean enabled;
    private volatile boolean done;
    /**
     * The value is in seconds. It can be changed with setFixedDelay and is read at each wait.
     */
    private int fixedDelay = 15;
    private Thread thread;

    private ReconnectionManager2(AbstractXMPPConnection connection) {
        this.connection = connection;
        connection.addConnectionListener(new AbstractConnectionListener() {
            @Override
            public void connectionClosed() {
                // A normal close stops any running retry loop at its next check.
                done = true;
            }

            @Override
            public void connectionClosedOnError(Exception e) {
                done = false;
                // An error whose message starts with "conflict" does not trigger a retry. An error
                // with no message does.
                if (enabled && (e.getMessage() == null || !e.getMessage().startsWith("conflict"))) {
                    reconnect();
                }
            }
        });
    }

    public static synchronized ReconnectionManager2 getInstanceFor(AbstractXMPPConnection connection) {
        ReconnectionManager2 manager = instances.get(connection);
        if (manager == null) {
            manager = new ReconnectionManager2(connection);
            instances.put(connection, manager);
        }
        return manager;
    }

    public void enableAutomaticReconnection() {
        enabled = true;
    }

    //只有固定间隔一种
    public void setReconnectionPolicy(ReconnectionPolicy policy) {
    }

    public void setFixedDelay(int seconds) {
        fixedDelay = seconds;
    }

    public synchronized boolean isReconnectionThreadAlive() {
        return thread != null && thread.isAlive();
    }

    private synchronized void reconnect() {
        // Only one retry thread runs at a time, and later error closes join the running one.
        if (isReconnectionThreadAlive()) {
            return;
        }
        thread = new Thread("ReconnectionManager2") {
            @Override
            public void run() {
                // The loop runs until the connection is logged in, a normal close happens, or
                // retries are disabled.
                while (enabled && !done && !connection.isAuthenticated()) {
                    try {
                        // The delay comes before each attempt. With the default of 15, the first
                        // try happens 15 seconds after the drop. Using 1000L keeps the
                        // multiplication in long.
                        Thread.sleep(fixedDelay * 1000L);
                        if (!done && !connection.isConnected()) {
                            connection.connect();
                        }
                        if (!done) {
                            connection.login();
                        }
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {
                        // Other failures are printed and the loop tries again after the next
                        // delay.
                        e.printStackTrace();
                    }
                }
            }
        };
        thread.start();
    }
}
