/*
 * Hosts a work order's detail screen. It reads the ticket id and related extras into static fields
 * that other classes can read, and copies saved login details from SharedPreferences into the
 * LoginMessage singleton. Building the page waits for a login-info request: ApplyPassphrasema's
 * callback sends it, the reply may set LoginMessage.pattern, and only then does initview build the
 * tabs and popup menu. The popup's entries open circulation, record and QR-scan screens, while
 * scan results and other returns are forwarded through EventBus. onDestroy resets static state
 * held in several other classes.
 */
package com.example.administrator.bangya.workorder;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.bangya.MyApplication;
import com.example.administrator.bangya.R;
import com.example.administrator.bangya.bootpage.LoginMessage;
import com.example.administrator.bangya.company.CompanyName;
import com.example.administrator.bangya.utils.ActivityColleror;
import com.example.administrator.bangya.utils.ApplyPassphrasema;
import com.example.administrator.bangya.utils.CheckPermissionsActivity;
import com.example.administrator.bangya.utils.MyVolleyutils;
import com.example.administrator.bangya.utils.SetActivityHeight;
import com.example.administrator.bangya.utils.StatusBarUtil;
import com.example.administrator.bangya.utils.Utils;
import com.example.administrator.bangya.workorder_nav_fragment.WorkorderInfo_fragment;
import com.example.administrator.bangya.workorder_nav_fragment.Workordererweimatijaio;
import com.example.api.APIddress;
import com.flyco.tablayout.SlidingTabLayout;
import com.aldaza.bangwoba.global.Constant;
import com.aldaza.bangwoba.manager.HttpManager;
import com.aldaza.bangwoba.manager.RequestManager;
import com.aldaza.bangwoba.utils.ActivityColleror2;
import com.aldaza.bangwoba.view.BubbleLinearLayout2;
import com.gym.zxingdemo.zxing.app.CaptureActivity;
import com.king.photo.util.Bimp;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

//工单所有的活动
public class WorkOrderInfo_company extends CheckPermissionsActivity implements WorkorderInfo_fragment.MyListener {


    /**
     * Static, so the current ticket's id and names can be read without a reference to this
     * activity; each launch overwrites them.
     */
    public static int tid;
    public static String cId;
    public static String servicename;
    public static String guanbi;
    public static String servicerUserId;
    private SlidingTabLayout tablayout;
    private ViewPager viewPager;
    private TextView title;
    private View goback;
    private ImageView jilu;
    private BubbleLinearLayout2 popWindowView;
    private PopupWindow popWindow;
    private View circulation;
    private ProgressBar reg_req_code_gif_view;
    private View zxing;
    private View circulationjilu;
    private View status_bar;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        StatusBarUtil.transparencyBar(this);
        //设置状态栏亮色模式
        StatusBarUtil.StatusBarLightMode(this);
        // Login details are copied into LoginMessage before any request, and missing entries
        // become empty strings. The user name is URL-encoded here because it is concatenated
        // straight into the login URL below.
        SharedPreferences userInfo = getSharedPreferences("userInfo", MODE_PRIVATE);
        LoginMessage.getInstance().companyid = userInfo.getString("agentId", "");
        LoginMessage.getInstance().uid = userInfo.getString("serviceId", "");
        LoginMessage.getInstance().username = URLEncoder.encode(userInfo.getString("userName", ""));
        setContentView(R.layout.activity_work_order_info_company);
        status_bar = findViewById(R.id.status_bar);
        SetActivityHeight.setbarHeight2(MyApplication.getContext(), status_bar);
        Intent intent = getIntent();
        ActivityColleror2.addActivitymain(this);
        ActivityColleror.addActivity(this);
        tid = intent.getIntExtra("tid", 0);
        // The extra key is spelled "serevcename" on both sides; Circulation is started with the
        // same spelling in onClickListener.
        servicename = intent.getStringExtra("serevcename");
        cId = intent.getStringExtra("cId");
        guanbi = intent.getStringExtra("guanbi");
        // When the screen is opened from a notification, that notice is marked read before
        // anything else loads.
        boolean clickFromNotification = intent.getBooleanExtra("isClickFromNotification", false);
        if (clickFromNotification) {
            String nrId = intent.getStringExtra("nrId");
            updateNoticeUnread(nrId);
        }
        // Restored state takes precedence over the intent for tid, cId and guanbi; servicename is
        // not saved, so it always comes from the intent.
        if (savedInstanceState != null) {
            tid = savedInstanceState.getInt("tid");
            cId = savedInstanceState.getString("cid");
            guanbi = savedInstanceState.getString("guanbi");
        }


        goback = findViewById(R.id.goback);
        // Back is wired before the network round trip so the screen can be left while the progress
        // view shows; the tab and menu views are wired only in initview.
        goback.setOnClickListener(onClickListener);
        reg_req_code_gif_view = findViewById(R.id.reg_req_code_gif_view);
        ApplyPassphrasema applyPassphrasema = new ApplyPassphrasema();
        applyPassphrasema.apply(MyApplication.getContext());
        // Everything below runs from callbacks, first ApplyPassphrasema's and then the Volley
        // reply's, so initview waits for both.
        applyPassphrasema.setRequest_returns(new ApplyPassphrasema.Request_returns() {
            @Override
            public void request(String requs) {
                String url = APIddress.GONGDAN + APIddress.LOGINGET + "mobileState=1&UserName=" + LoginMessage.getInstance().username + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&deviceToken=" + MyApplication.deviceToken + "&deviceType=android";
                //获取用户登录信息
                MyVolleyutils volleyutils = new MyVolleyutils();
                volleyutils.requestGet(url);
                volleyutils.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
                    @Override
                    public void shuju(String reply) {
                        reg_req_code_gif_view.setVisibility(View.GONE);
                        // "100" is treated as no usable reply. The text is split on "APIResult;"
                        // and only the last segment is kept, then re-prefixed. For "x
                        // APIResult;00;..." this gives split2[0]="APIResult" and split2[1]="00".
                        // On "00", field 18 is taken as the display pattern, so such a reply needs
                        // at least 19 fields, empty trailing ones included.
                        if (!reply.equals("100")) {
                            // Prefixing the kept segment with the marker guarantees split2 has at
                            // least two elements, so split2[1] exists even when the reply contains
                            // no marker.
                            String[] split = reply.split("APIResult;");
                            String s = split[split.length - 1];
                            String s2 = "APIResult;" + s;
                            String[] split2 = s2.split("\\;", -1);
                            if (split2[1].equals("00")) {
                                LoginMessage.getInstance().pattern = split2[18];

                            }
                        }
                        // initview runs for every reply, including "100" and non-"00" results; in
                        // those cases pattern keeps whatever LoginMessage already held.
                        initview();

                    }
                });
            }
        });

    }

    /**
     * Passes the read-status update to HttpManager as a Runnable; its credentials come from
     * Constant fields, not from the preferences read in onCreate.
     */
    private void updateNoticeUnread(final String nrId) {
        HttpManager.getInstance().executeRequest(new Runnable() {
            @Override
            public void run() {
                RequestManager.getInstance().updateNoticeReadStatus(Constant.USER_NAME,Constant.PASS_WORD,Constant.AGENT_ID,Constant.SERVICE_ID, nrId);
            }
        });
    }

    private void initview() {
        tablayout = findViewById(R.id.tice_tab_layout);
        title = findViewById(R.id.title2);
        // The title shows the ticket id; for example, tid 42 gives 工单(42).
        title.setText("工单(" + tid + ")");
        jilu = findViewById(R.id.jilu);
        jilu.setOnClickListener(onClickListener);
        //        活动中的pop弹窗操作
        popWindowView = (BubbleLinearLayout2) getLayoutInflater().inflate(R.layout.popupwindow_work, null);
        int i = Utils.dipToPixel(WorkOrderInfo_company.this, 150);
        // 150dp wide with a height that fits its content. The dismiss listener below restores the
        // full window alpha that the jilu click lowers to 0.7.
        popWindow = new PopupWindow(popWindowView, i, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1f;
                getWindow().setAttributes(lp);
            }
        });
        // A background drawable is set so that, together with setOutsideTouchable, touches outside
        // the popup dismiss it.
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        popWindow.setOutsideTouchable(true);
        popWindow.setFocusable(true);
        circulation = popWindowView.findViewById(R.id.circulation);
        circulationjilu = popWindowView.findViewById(R.id.circulationjilu);
        zxing = popWindowView.findViewById(R.id.zxing);
        circulation.setOnClickListener(onClickListener);
        circulationjilu.setOnClickListener(onClickListener);
        zxing.setOnClickListener(onClickListener);


        viewPager = findViewById(R.id.workorderpage);
        // pattern "1" gives two tabs with details (index 1) selected. Any other value gives three
        // tabs, keeps all three pages alive with an offscreen limit of 2, and selects details at
        // index 2.
        if (LoginMessage.getInstance().pattern.equals("1")) {
            List<String> titles2 = new ArrayList<>();
            titles2.add("联系人");
            titles2.add("详情");
            viewPager.setAdapter(new WorkorderViewpage2(getSupportFragmentManager(), titles2));
            tablayout.setViewPager(viewPager);
            viewPager.setCurrentItem(1);
        } else {
            List<String> titles = new ArrayList<>();
            titles.add("公司");
            titles.add("联系人");
            titles.add("详情");
            viewPager.setAdapter(new WorkorderViewpage_adapter(getSupportFragmentManager(), titles));
            tablayout.setViewPager(viewPager);
            viewPager.setOffscreenPageLimit(2);
            viewPager.setCurrentItem(2);
        }
    }

    //    点击事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.goback) {
                Utils.finish(WorkOrderInfo_company.this);

            } else if (view.getId() == R.id.jilu) {
                // Toggles the popup; opening it dims the window and anchors it 5dp from the right
                // and 70dp from the top.
                if (popWindow.isShowing()) {
                    popWindow.dismiss();
                } else {
                    //设置窗口的背景透明度
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 0.7f;
                    getWindow().setAttributes(lp);
                    int i = Utils.dipToPixel(WorkOrderInfo_company.this, 5);
                    int i2 = Utils.dipToPixel(WorkOrderInfo_company.this, 70);
                    popWindow.showAtLocation(view, Gravity.TOP | Gravity.RIGHT, i, i2);
                }
            } else if (view.getId() == R.id.circulation) {
                // servicerUserId is removed from the fragment's shared map before Circulation
                // starts, and the field of the same name is passed as an extra instead.
                WorkorderInfo_fragment.map.remove("servicerUserId");
                Intent intent = new Intent();
                intent.setClass(WorkOrderInfo_company.this, Circulation.class);
                intent.putExtra("serevcename", servicename);
                intent.putExtra("servicerUserId", servicerUserId);
                intent.putExtra("tid", tid + "");
                intent.putExtra("ticketTemplateId", WorkorderInfo_fragment.map.get("ticketTemplateId"));
                intent.putExtra("custUserId", WorkorderInfo_fragment.map.get("custUserId"));
                // An empty fragment list forces isRead to true; otherwise the fragment's current
                // flag is passed.
                if (WorkorderInfo_fragment.list.size() == 0) {
                    WorkorderInfo_fragment.isRead = true;
                }
                intent.putExtra("isRead", WorkorderInfo_fragment.isRead);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                popWindow.dismiss();
            } else if (view.getId() == R.id.circulationjilu) {
                Intent intent = new Intent();
                intent.setClass(WorkOrderInfo_company.this, Returnjilu.class);
                // The id goes under "tId", with a capital I, as a string.
                intent.putExtra("tId", tid + "");
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                popWindow.dismiss();
            } else if (view.getId() == R.id.zxing) {
                popWindow.dismiss();
                Intent intent = new Intent();
                intent.setClass(WorkOrderInfo_company.this, CaptureActivity.class);
                intent.putExtra("VendorID", LoginMessage.getInstance().companyid);
                intent.putExtra("workinfo", "work");
                // Request code 13 is matched in onActivityResult, which acts on it only when the
                // result code is 1.
                WorkOrderInfo_company.this.startActivityForResult(intent, 13);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }

        }
    };

    //    继承的方法
    @Override
    public void showMessage(int id) {
        // Callback from WorkorderInfo_fragment; id 1 reveals the menu button and other ids are
        // ignored.
        if (id == 1) {
            jilu.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 20) {
            // After request code 20 returns, "pay" is posted only while WorkPay.ispay is set.
            if (WorkPay.ispay) {
                EventBus.getDefault().post("pay");
            }
        } else if (requestCode == 13 && resultCode == 1) {
            // data must be non-null for a result of 1; the filter and title are forwarded as a
            // Workordererweimatijaio event.
            String result = data.getStringExtra("filter");
            String title = data.getStringExtra("filtertitle");
            EventBus.getDefault().post(new Workordererweimatijaio(result, title));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Posts "p" on every resume while GoodsInfo.ist is set.
        if (GoodsInfo.ist) {
            EventBus.getDefault().post("p");
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清空已选图片缓存
        int size = Bimp.tempSelectBitmap.size();
        // Removes from the end so no element shifts; a size of 3 removes indices 2, 1, 0.
        for (int j = size; j > 0; j--) {
            Bimp.tempSelectBitmap.remove(j - 1);
        }
        ActivityColleror.removeActivity(this);
        ActivityColleror2.removeActivitymain(this);
        // Static maps, lists and flags in other classes hold this ticket's state; resetting them
        // here keeps the next ticket opened from seeing it.
        WorkorderInfo_fragment.map.clear();
        WorkorderInfo_fragment.list.clear();
        Workservice.serid = null;
        Workservice.sername = null;
        Workservice.isser = false;
        WorkorderInfo_fragment.mm.clear();
        WorkPay.ispay = false;
        CompanyName.companyid = null;
        CompanyName.companyname = null;
        WorkorderInfo_fragment.names.clear();
        Give.beens.clear();

    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the restore in onCreate, including "cid" in lower case.
        outState.putInt("tid", tid);
        outState.putString("cid", cId);
        outState.putString("guanbi", guanbi);
    }
}
