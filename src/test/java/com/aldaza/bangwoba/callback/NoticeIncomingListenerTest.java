/*
 * Tests NoticeIncomingListener end to end. Each test logs an account in to the notice XMPP server
 * and asks the local server to push a notice to that account. Everything posted on EventBus is
 * collected into events, and the test then checks the chat-list item, the unread count, saved
 * preferences, the system notification and the per-type events. setUp starts the server and
 * subscribes; tearDown unsubscribes and logs out, so no events or sessions carry over from one
 * test to the next.
 */
package com.aldaza.bangwoba.callback;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.aldaza.bangwoba.bean.ChatListItem;
import com.aldaza.bangwoba.bean.LeaveMessageEvent;
import com.aldaza.bangwoba.bean.MessageFragmentEvent;
import com.aldaza.bangwoba.bean.NoticeActivityEvent;
import com.aldaza.bangwoba.bean.NoticeData;
import com.aldaza.bangwoba.bean.NoticeItem;
import com.aldaza.bangwoba.global.Constant;
import com.aldaza.bangwoba.manager.NoticeXmppManager;
import com.aldaza.bangwoba.manager.RequestManager;
import com.aldaza.bangwoba.utils.ChatTimeUtil;
import com.example.administrator.bangya.Waits;
import com.example.administrator.bangya.utils.DES;
import com.example.api.APIddress;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import stub.Prosody;
import stub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NoticeIncomingListenerTest {
    /**
     * Events are posted from other threads while the test reads them, so a copy-on-write list is
     * used to avoid concurrent modification errors.
     */
    public final List<Object> events = new CopyOnWriteArrayList<>();

    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureRunning();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        NoticeXmppManager.getInstance().logout();
    }

    /** Logs the account in to the notice server and registers the listener as ImManager does. */
    void listenAs(String user, String pass, String agentId, String serviceId) throws Exception {
        Constant.USER_NAME = user;
        Constant.PASS_WORD = pass;
        Constant.AGENT_ID = agentId;
        Constant.SERVICE_ID = serviceId;
        // Logging out first drops any session from an earlier call, so a second listenAs in the
        // same test starts a fresh login.
        NoticeXmppManager.getInstance().logout();
        NoticeXmppManager.getInstance().initSmackConfiguration(RuntimeEnvironment.getApplication());
        NoticeXmppManager.getInstance().connect(new AbstractConnectionListener());
        // The notice password is the MD5 of the user name followed by "NOTICE_PASSWORD_SALT". That
        // rule is repeated at 1102 for the other account.
        NoticeXmppManager.getInstance().login(user, DES.md5(user + "NOTICE_PASSWORD_SALT"));
        NoticeXmppManager.getInstance().addMessageListener(new NoticeIncomingListener(RuntimeEnvironment.getApplication()));
    }

    static void push(String query) throws Exception {
        // Opening and closing the stream is enough to trigger the push, since the reply body is
        // ignored.
        new URL(APIddress.HOST + "/notice/push?" + query).openStream().close();
    }

    static String enc(String text) throws Exception {
        return URLEncoder.encode(text, "UTF-8");
    }

    <T> List<T> of(Class<T> type) {
        return events.stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
    }

    ChatListItem nextItem(final int n) throws Exception {
        // n counts from 1, so nextItem(2) waits for a second list event and returns it.
        Waits.until(() -> of(MessageFragmentEvent.class).size() >= n);
        MessageFragmentEvent e = of(MessageFragmentEvent.class).get(n - 1);
        // 177 is the event type that carries a chat-list item.
        assertEquals(177, e.getEventType());
        return e.getChatListItem();
    }

    @Test
    public void ticketPostsFirstUnreadAndNotifies() throws Exception {
        listenAs("zhangsan", "123456", "1001", "2001");
        // The nanoTime suffix makes the title unique, so it cannot match a notice left over from
        // an earlier test.
        String title = "工单105已指派给你 " + System.nanoTime();
        push("user=zhangsan&ticketId=105&title=" + enc(title));
        ChatListItem item = nextItem(1);
        // The end time is given in seconds, one second past now, so that the notice just pushed
        // falls inside the query.
        NoticeData unread = RequestManager.getInstance().getNotificationFromPhpServer("zhangsan", "123456", "1001", "2001", "noread", "0", String.valueOf(System.currentTimeMillis() / 1000 + 1), "1", "20");
        NoticeItem first = unread.getNoticeList().get(0);
        assertEquals(title, item.getChatMessage());
        // The item's unread count must equal the server's total of unread notices, and its time
        // must equal the newest unread notice's post time.
        assertEquals(unread.getTotal(), String.valueOf(item.getUnReadNumber()));
        assertEquals(ChatTimeUtil.string2Millis(first.getPostDatetime()), item.getMessageTime());
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Waits.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("工单通知", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Tapping the notification must open the ticket with its id, its notice id and the flag
        // that marks it as opened from a notification.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("com.example.administrator.bangya.workorder.WorkOrderInfo_company", tap.getAction());
        assertEquals(105, tap.getIntExtra("tid", -1));
        assertEquals(first.getNrId(), tap.getStringExtra("nrId"));
        assertTrue(tap.getBooleanExtra("isClickFromNotification", false));
    }

    @Test
    public void withoutUnreadTheNewestGoesOutWithNoneAPlaceholder() throws Exception {
        listenAs("lisi", "abc123", "1002", "2002");
        push("user=lisi&json=" + enc("{\"type\":\"update_notice\",\"act\":\"0\",\"msgId\":\"n1\"}"));
        ChatListItem item = nextItem(1);
        assertEquals("工单202有新回复", item.getChatMessage());
        assertEquals(0, item.getUnReadNumber());
        // With no unread notices, the newest notice's time is used instead and is also saved in
        // the "imInfo" preferences, in seconds, under a key made of the user name followed by
        // "notice".
        long time = ChatTimeUtil.string2Millis("2026-11-28 16:45:00");
        assertEquals(time, item.getMessageTime());
        assertEquals(time / 1000, RuntimeEnvironment.getApplication().getSharedPreferences("imInfo", Context.MODE_PRIVATE).getLong("lisinotice", 0));
        listenAs("wangwu", "old123", "1003", "2003");
        push("user=wangwu&json=" + enc("{\"type\":\"update_notice\",\"act\":\"0\",\"msgId\":\"n1\"}"));
        item = nextItem(2);
        // An account with no notices at all gets this placeholder text, with 0 unread and a time
        // of 0.
        assertEquals("暂无通知消息", item.getChatMessage());
        assertEquals(0, item.getUnReadNumber());
        assertEquals(0, item.getMessageTime());
    }

    @Test
    public void notiCenterAndUpdateNoticePostTheirEvents() throws Exception {
        listenAs("zhangsan", "123456", "1001", "2001");
        // A notiCenter push becomes a single LeaveMessageEvent whose unread count comes from
        // noChat, so "3" becomes 3.
        push("user=zhangsan&json=" + enc("{\"type\":\"notiCenter\",\"total\":{\"noChat\":\"3\"}}"));
        String[] updates = {"\"act\":\"1\",\"msgId\":\"all\"", "\"act\":\"1\",\"msgId\":\"n1\"",
                "\"act\":\"0\",\"msgId\":\"all\",\"tabType\":\"3\"", "\"act\":\"0\",\"msgId\":\"all\",\"tabType\":\"1\"",
                "\"act\":\"0\",\"msgId\":\"n1\""};
        for (String u : updates) {
            push("user=zhangsan&json=" + enc("{\"type\":\"update_notice\"," + u + "}"));
        }
        // Waiting for the fifth list event ensures all five updates have been handled before the
        // events are counted.
        nextItem(5);
        assertEquals(1, of(LeaveMessageEvent.class).size());
        assertEquals(91, of(LeaveMessageEvent.class).get(0).getEventType());
        assertEquals(3, of(LeaveMessageEvent.class).get(0).getLeaveUnead());
        StringBuilder seen = new StringBuilder();
        for (NoticeActivityEvent e : of(NoticeActivityEvent.class)) {
            seen.append(e.getEventType()).append("/").append(e.getActionType()).append("/").append(e.getNoticeId()).append(" ");
        }
        // act 1 gives event 149 and act 0 gives 148. msgId "all" gives a null notice id. The
        // action types 166 to 170 tell apart all, a single notice, tabType 3 and tabType 1.
        assertEquals("149/166/null 149/167/n1 148/169/null 148/170/null 148/168/n1 ", seen.toString());
    }

    @Test
    public void messagesFromOthersChangeNothing() throws Exception {
        listenAs("zhangsan", "123456", "1001", "2001");
        // A second account on port 7222 sends the same kinds of notices directly. The listener
        // must ignore them because they do not come through the push path.
        XMPPTCPConnection other = Prosody.login(7222, "lisi", DES.md5("lisiNOTICE_PASSWORD_SALT"), "Mobile");
        other.sendStanza(Prosody.notice("zhangsan", "{\"type\":\"notiCenter\",\"total\":{\"noChat\":\"9\"}}"));
        other.sendStanza(Prosody.notice("zhangsan", "{\"type\":\"update_notice\",\"act\":\"1\",\"msgId\":\"all\"}"));
        // The ping waits on a reply from the server, so the stanzas already sent have been
        // processed before the account disconnects.
        PingManager.getInstanceFor(other).pingMyServer();
        other.disconnect();
        push("user=zhangsan&json=" + enc("{\"type\":\"notiCenter\",\"total\":{\"noChat\":\"7\"}}"));
        Waits.until(() -> !events.isEmpty());
        // The pause leaves time for any late events from the other account to show up before the
        // count is checked.
        Thread.sleep(300);
        assertEquals(1, events.size());
        // Only the pushed notice counts, so the unread figure is 7 and not 9.
        assertEquals(7, ((LeaveMessageEvent) events.get(0)).getLeaveUnead());
    }
}
