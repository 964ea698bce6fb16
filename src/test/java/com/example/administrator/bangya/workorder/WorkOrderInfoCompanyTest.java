/*
 * Robolectric tests of the work-order screen WorkOrderInfo_company for a signed-in account. They
 * check which tabs the screen shows for each account's login reply, where its popup menu leads,
 * and how it forwards scan and pay results on EventBus. They also check that opening it from a
 * notice marks that notice read on the server, and that it restores its ticket from saved state
 * while destroy clears shared static state. open builds and sets up the activity from an intent
 * such as ticket(), then up waits until it has loaded, and tabs renders the tab strip as text for
 * comparison. Each test first signs in through LoginTest, and several checks set or read static
 * fields of the app's classes directly.
 */
package com.example.administrator.bangya.workorder;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.aldaza.bangwoba.bean.NoticeData;
import com.aldaza.bangwoba.manager.RequestManager;
import com.example.administrator.bangya.R;
import com.example.administrator.bangya.Waits;
import com.example.administrator.bangya.bootpage.Login;
import com.example.administrator.bangya.bootpage.LoginTest;
import com.example.administrator.bangya.company.CompanyName;
import com.example.administrator.bangya.workorder_nav_fragment.WorkorderInfo_fragment;
import com.example.administrator.bangya.workorder_nav_fragment.Workordererweimatijaio;
import com.gym.zxingdemo.zxing.app.CaptureActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WorkOrderInfoCompanyTest {
    /**
     * Every object posted on the default EventBus while this instance is registered, in posting
     * order; only the menu test registers it.
     */
    final List<Object> events = new ArrayList<>();

    /**
     * Subscribing to Object receives events of every type, because EventBus by default also
     * delivers an event to subscribers of its supertypes.
     */
    @Subscribe
    public void on(Object event) {
        events.add(event);
    }

    /**
     * Puts the id 101 in as an int extra; the menu test later expects the circulation screen to
     * receive it as the string "101".
     */
    static Intent ticket() {
        return new Intent().putExtra("tid", 101).putExtra("cId", "c7").putExtra("serevcename", "张三").putExtra("guanbi", "0");
    }

    static WorkOrderInfo_company open(Intent intent) throws Exception {
        return up(Robolectric.buildActivity(WorkOrderInfo_company.class, intent).setup().get());
    }

    static WorkOrderInfo_company up(final WorkOrderInfo_company a) throws Exception {
        // Blocks until the jilu view is visible; every test reads the screen only after this.
        Waits.until(() -> a.findViewById(R.id.jilu).getVisibility() == View.VISIBLE);
        return a;
    }

    static String tabs(WorkOrderInfo_company a) {
        ViewGroup tabs = a.findViewById(R.id.tice_tab_layout);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab child must be a TextView, and a selected tab gets a trailing "*", so three
            // tabs with the last one selected read "公司 联系人 详情*".
            s.append(((TextView) tabs.getChildAt(i)).getText()).append(tabs.getChildAt(i).isSelected() ? "*" : "").append(' ');
        }
        return s.toString().trim();
    }

    @Test
    public void tabsFollowTheAccountsPattern() throws Exception {
        LoginTest.loginZhangsan();
        WorkOrderInfo_company a = open(ticket());
        assertEquals(View.GONE, a.findViewById(R.id.reg_req_code_gif_view).getVisibility());
        assertEquals("工单(101)", ((TextView) a.findViewById(R.id.title2)).getText().toString());
        assertEquals("公司 联系人 详情*", tabs(a));
        ((ViewGroup) a.findViewById(R.id.tice_tab_layout)).getChildAt(0).performClick();
        // Tapping the first tab moves the pager to page 0, and the star follows the new selection.
        assertEquals(0, ((ViewPager) a.findViewById(R.id.workorderpage)).getCurrentItem());
        assertEquals("公司* 联系人 详情", tabs(a));

        // Another account's name and password are saved before Login starts so that Login signs
        // that account in; waiting until Login starts its next screen is how the test knows the
        // login has been handled.
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "lisi").putString("password", "abc123").putString("isfastlogin", "").commit();
        final Login login = Robolectric.setupActivity(Login.class);
        Waits.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        // This account's reply leaves out the company tab, so the pager's titles depend on the
        // signed-in account.
        assertEquals("联系人 详情*", tabs(open(ticket())));

        // zhaoliu's login reply ends in an empty administrator flag and display pattern
        RuntimeEnvironment.getApplication().getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("userName", "zhaoliu").putString("password", "zl2024").commit();
        final Login again = Robolectric.setupActivity(Login.class);
        Waits.until(() -> shadowOf(again).peekNextStartedActivity() != null);
        // With those two fields empty, the full three-tab set comes back.
        assertEquals("公司 联系人 详情*", tabs(open(ticket())));
    }

    @Test
    public void menuOpensItsScreensAndScanResultsArePosted() throws Exception {
        LoginTest.loginZhangsan();
        WorkOrderInfo_company a = open(ticket());
        // Set in the fragment's static map before the menu is used, so that the circulation intent
        // can carry it.
        WorkorderInfo_fragment.map.put("ticketTemplateId", "t9");
        a.findViewById(R.id.jilu).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The popup is dismissed after this entry starts Circulation, but the later clicks still
        // reach its entries through the content view.
        pop.getContentView().findViewById(R.id.circulation).performClick();
        Intent c = shadowOf(a).getNextStartedActivity();
        assertEquals(Circulation.class.getName(), c.getComponent().getClassName());
        assertEquals("张三", c.getStringExtra("serevcename"));
        assertEquals("101", c.getStringExtra("tid"));
        assertEquals("t9", c.getStringExtra("ticketTemplateId"));
        assertTrue(c.getBooleanExtra("isRead", false));
        assertFalse(pop.isShowing());
        pop.getContentView().findViewById(R.id.circulationjilu).performClick();
        // The record entry passes the id under "tId", not "tid".
        assertEquals("101", shadowOf(a).getNextStartedActivity().getStringExtra("tId"));
        pop.getContentView().findViewById(R.id.zxing).performClick();
        Intent scan = shadowOf(a).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("1001", scan.getStringExtra("VendorID"));
        assertEquals("work", scan.getStringExtra("workinfo"));
        // The scan screen is started for a result with request code 13, and receiveResult below
        // answers that request.
        assertEquals(13, shadowOf(a).getNextStartedActivityForResult().requestCode);

        // Registered only from here on, so the list holds just what the scan result and the two
        // pay calls post.
        EventBus.getDefault().register(this);
        shadowOf(a).receiveResult(scan, 1, new Intent().putExtra("filter", "SN-88").putExtra("filtertitle", "序列号"));
        Workordererweimatijaio e = (Workordererweimatijaio) events.get(0);
        assertEquals("SN-88 序列号", e.result + " " + e.title);
        // The first call must add nothing for the size to end at 2, so the test expects request
        // code 20 to post "pay" only once WorkPay.ispay is set.
        a.onActivityResult(20, 0, null);
        WorkPay.ispay = true;
        a.onActivityResult(20, 0, null);
        EventBus.getDefault().unregister(this);
        assertEquals(2, events.size());
        assertEquals("pay", events.get(1));
    }

    @Test
    public void openedFromANoticeMarksItRead() throws Exception {
        LoginTest.loginZhangsan();
        open(new Intent().putExtra("tid", 102).putExtra("nrId", "n2").putExtra("isClickFromNotification", true));
        // Polls the server's unread list until n2 is gone, which shows that the activity reported
        // the notice as read and did not merely display it.
        Waits.until(() -> {
            NoticeData unread = RequestManager.getInstance().getNotificationFromPhpServer("zhangsan", "123456", "1001", "2001",
                    "noread", "0", String.valueOf(System.currentTimeMillis() / 1000 + 1), "1", "50");
            return unread.getNoticeList().stream().noneMatch(n -> n.getNrId().equals("n2"));
        });
    }

    @Test
    public void recreatedKeepsItsTicketClosedClearsStaticState() throws Exception {
        LoginTest.loginZhangsan();
        ActivityController<WorkOrderInfo_company> c = Robolectric.buildActivity(WorkOrderInfo_company.class, ticket()).setup();
        up(c.get());
        WorkorderInfo_fragment.map.put("custUserId", "u1");
        Workservice.serid = "s1";
        CompanyName.companyid = "c1";
        Give.beens.add("g");
        Bundle saved = new Bundle();
        // Destroying the activity is what empties these shared statics, while the bundle keeps the
        // ticket for the next instance.
        c.saveInstanceState(saved).pause().stop().destroy();
        assertTrue(WorkorderInfo_fragment.map.isEmpty() && Give.beens.isEmpty());
        assertNull(Workservice.serid);
        assertNull(CompanyName.companyid);

        // The statics are cleared first, and the new intent is empty, so the values checked below
        // can only come from the saved bundle.
        WorkOrderInfo_company.tid = 0;
        WorkOrderInfo_company.cId = WorkOrderInfo_company.guanbi = null;
        WorkOrderInfo_company b = up(Robolectric.buildActivity(WorkOrderInfo_company.class, new Intent()).setup(saved).get());
        assertEquals("101 c7 0", WorkOrderInfo_company.tid + " " + WorkOrderInfo_company.cId + " " + WorkOrderInfo_company.guanbi);
        assertEquals("公司 联系人 详情*", tabs(b));
    }
}
