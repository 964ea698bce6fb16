/*
 * Drives the real login screen and MainActivity under Robolectric to check how XmppManager and
 * NoticeXmppManager bring up, report, recover and close their XMPP connections. Each test signs in
 * through loginApp, which types credentials, replays the intent the login screen queued into a
 * MainActivity and waits for a toast. It then checks authentication state, server state polled
 * through RequestManager, events seen on the default EventBus, or notifications. The test object
 * subscribes to every EventBus event into a shared list, which connection threads fill while
 * Waits.until pumps the main looper. tearDown logs both managers out and restores
 * RequestManager.NOTICE_SERVER, so a repointed address cannot leak into the next test.
 */
package com.aldaza.bangwoba.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.aldaza.bangwoba.bean.LeaveMessageEvent;
import com.aldaza.bangwoba.bean.MessageFragmentEvent;
import com.aldaza.bangwoba.global.Constant;
import com.aldaza.bangwoba.global.Variable;
import com.example.administrator.bangya.MainActivity;
import com.example.administrator.bangya.R;
import com.example.administrator.bangya.Waits;
import com.example.administrator.bangya.bootpage.Login;
import com.example.administrator.bangya.utils.DES;
import com.example.api.APIddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.jxmpp.jid.impl.JidCreate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.Prosody;
import stub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImManagerTest {
    /**
     * Written from whichever thread EventBus delivers on and read by polling lambdas on the test
     * thread; the copy-on-write list lets those streams iterate while new events are appended.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();
    ActivityController<Login> login;
    ActivityController<MainActivity> main;

    /**
     * Subscribing to Object makes EventBus, with its default event inheritance, deliver every
     * posted event here, so tests filter by type afterwards instead of declaring one handler per
     * event class.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureRunning();
        // Registered before any login so events posted while the connections are still being set
        // up are captured too.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Both managers are singletons that outlive the test instance, so logging them out here
        // keeps one test's connection from making the next test's isAuthenticated checks pass.
        XmppManager.getInstance().logout();
        NoticeXmppManager.getInstance().logout();
        // Puts back the address that refusedOrUnreachableOneTimePasswordFails points at a dead
        // port.
        RequestManager.NOTICE_SERVER = APIddress.HOST + "/notice";
    }

    /** Signs zhangsan in on the login screen and opens the main screen it starts, which logs in to XMPP. */
    void loginApp(String passwordSeenByXmpp, String toast) throws Exception {
        // no saved account, so the screen does not also log in by itself and leave a second chain running
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit().clear().commit();
        // setup() takes the screen through create, start and resume, so its fields exist before
        // they are filled.
        login = Robolectric.buildActivity(Login.class).setup();
        ((EditText) login.get().findViewById(R.id.inportaccount)).setText("zhangsan");
        ((EditText) login.get().findViewById(R.id.inportpassword)).setText("123456");
        login.get().findViewById(R.id.login_btn).performClick();
        // The sign-in chain finishes later than the click, so this waits until the screen has
        // queued the intent for the next activity.
        Waits.until(() -> shadowOf(login.get()).peekNextStartedActivity() != null);
        if (passwordSeenByXmpp != null) {
            // Constant.PASS_WORD is replaced only after the app sign-in has finished and before
            // MainActivity is built, so only the connection step run by MainActivity sees the
            // changed value.
            Constant.PASS_WORD = passwordSeenByXmpp;
        }
        // Robolectric records started activities without launching them, so the queued intent is
        // used to build and resume a real MainActivity.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(login.get()).getNextStartedActivity()).setup();
        // The caller names the toast it expects, success or failure, and Waits.until fails the
        // test if that text has not appeared within its limit.
        Waits.until(() -> ShadowToast.showedToast(toast));
    }

    @Test
    public void loginConnectsBothRegistersListenersAndReportsOnline() throws Exception {
        loginApp(null, "已连接消息服务器");
        assertTrue(NoticeXmppManager.getInstance().isAuthenticated());
        assertTrue(XmppManager.getInstance().isAuthenticated());
        // The online state reaches the server asynchronously, so the request for agent 1001 and
        // service 2001 is repeated until its reply carries state 1.
        Waits.until(() -> RequestManager.get("/state", "agentId", "1001", "serviceId", "2001").contains("\"state\":\"1\""));
        // The reply is not checked; only the events that follow are asserted on.
        RequestManager.get("/push", "user", "zhangsan", "json", "{\"type\":\"notiCenter\",\"total\":{\"noChat\":\"2\"}}");
        // A second account logs in directly over XMPP on the chat port, with a password obtained
        // from getOtpPasswordFromPhPServer for that account.
        XMPPTCPConnection lisi = Prosody.login(XmppManager.PORT, "lisi",
                RequestManager.getInstance().getOtpPasswordFromPhPServer("lisi", "abc123", "1002", "2002"), "Mobile");
        Message hello = new Message(JidCreate.entityBareFrom("zhangsan@localhost"), Message.Type.chat);
        hello.setBody("你好");
        lisi.sendStanza(hello);
        // The chat Message can only appear in events if it was posted on the default EventBus
        // after arriving over the app's chat connection.
        Waits.until(() -> events.stream().anyMatch(e -> e instanceof Message && "你好".equals(((Message) e).getBody())));
        Waits.until(() -> events.stream().anyMatch(e -> e instanceof LeaveMessageEvent));
        // Closes the second client so its session does not stay open for later tests.
        lisi.disconnect();
    }

    @Test
    public void refusedOrUnreachableOneTimePasswordFails() throws Exception {
        // First case: the app sign-in succeeds but the XMPP step sees a changed password, and
        // neither connection may end authenticated.
        loginApp("changed", "连接消息服务器失败");
        assertFalse(NoticeXmppManager.getInstance().isAuthenticated());
        assertFalse(XmppManager.getInstance().isAuthenticated());
        // Toasts from the previous attempt are cleared, otherwise the next wait would be satisfied
        // at once by the old failure toast.
        ShadowToast.reset();
        // Second case: the notice server address points at loopback port 1, where the test expects
        // nothing to answer.
        RequestManager.NOTICE_SERVER = "http://127.0.0.1:1/notice";
        loginApp(null, "连接消息服务器失败");
        assertFalse(NoticeXmppManager.getInstance().isAuthenticated());
        assertFalse(XmppManager.getInstance().isAuthenticated());
        ShadowToast.reset(); // a certificate other than the one memorized for the host is refused
        RequestManager.NOTICE_SERVER = APIddress.HOST + "/notice";
        // The notice server is restored first, so this failure can only come from the stored
        // certificate value.
        RuntimeEnvironment.getApplication().getSharedPreferences("certificates", Context.MODE_PRIVATE).edit().putString("localhost", "other").commit();
        loginApp(null, "连接消息服务器失败");
    }

    @Test
    public void loginElsewhereClosesTheNoticeConnectionWithConflict() throws Exception {
        // The flag is static and can be left true by an earlier test, so it is reset before the
        // conflict is provoked.
        Variable.isConflict = false;
        loginApp(null, "已连接消息服务器");
        // Both screens are paused and stopped, so the conflict is handled with no activity in
        // front.
        main.pause().stop();
        login.pause().stop();
        // The same account logs in on the notice port from another client, which the test expects
        // to end the app's notice session with a conflict.
        XMPPTCPConnection elsewhere = Prosody.login(7222, "zhangsan", DES.md5("zhangsanNOTICE_PASSWORD_SALT"), "Mobile");
        Waits.until(() -> events.stream().anyMatch(e -> e instanceof MessageFragmentEvent && ((MessageFragmentEvent) e).getEventType() == 36));
        assertTrue(Variable.isConflict);
        assertFalse(NoticeXmppManager.getInstance().isAuthenticated());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, so a second post of the offline notice would make
        // this wait time out.
        Waits.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        assertEquals("下线通知", shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        elsewhere.disconnect();
    }

    @Test
    public void chatConnectionComesBackAfterADrop() throws Exception {
        loginApp(null, "已连接消息服务器");
        // The immediate assert shows the chat connection is already down when the request returns,
        // so the wait after it measures a real reconnect.
        new URL(APIddress.HOST + "/chat/restart").openStream().close();
        assertFalse(XmppManager.getInstance().isAuthenticated());
        Waits.until(() -> XmppManager.getInstance().isAuthenticated());
    }

    @Test
    public void logoutClosesBoth() throws Exception {
        loginApp(null, "已连接消息服务器");
        // Polled rather than asserted at once because the disconnects may finish on other threads.
        ImManager.getInstance().logoutXmpp();
        Waits.until(() -> !XmppManager.getInstance().isAuthenticated() && !NoticeXmppManager.getInstance().isAuthenticated());
    }
}
