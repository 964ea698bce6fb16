package com.example.administrator.bangya.workorder;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.administrator.bangya.BaseActivity;
import com.example.administrator.bangya.MyApplication;
import com.example.administrator.bangya.R;
import com.example.administrator.bangya.custom_field_layout.Address_custom;
import com.example.administrator.bangya.custom_field_layout.Checkbox;
import com.example.administrator.bangya.custom_field_layout.Code;
import com.example.administrator.bangya.custom_field_layout.Divder;
import com.example.administrator.bangya.custom_field_layout.Drop_down_custom;
import com.example.administrator.bangya.custom_field_layout.Text_custom;
import com.example.administrator.bangya.custom_field_layout.WuXingCustom;
import com.example.administrator.bangya.utils.JsonUtil;
import com.example.administrator.bangya.utils.SetActivityHeight;
import com.example.administrator.bangya.utils.StatusBarUtil;
import com.example.modlue.visittask_modlue.visittask.workorder.WorkCode;
import com.example.modlue.visittask_modlue.visittask.workorder.Xingxing;
import com.aldaza.bangwoba.utils.ActivityColleror2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only form screen. Each entry of listmap describes one field, and infomap holds the stored
 * values keyed by columnName. A divider plus a widget is appended to the layout for every known
 * columnType.
 */
public class WorkFormSheetActivity extends BaseActivity {


    public List<Map<String, String>> listmap = new ArrayList<>();
    public Map<String, String> infomap = new HashMap<>();
    @Bind(R.id.goback)
    RelativeLayout goback;
    @Bind(R.id.go)
    ImageView go;
    @Bind(R.id.workorderlayout)
    LinearLayout linearLayout;
    @Bind(R.id.title1)
    RelativeLayout title1;
    @Bind(R.id.status_bar)
    RelativeLayout statusBar;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        //设置状态栏透明
        StatusBarUtil.transparencyBar(this);
        //设置状态栏亮色模式
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_work_form_sheet);
        ButterKnife.bind(this);
        //设置头部的高度
        SetActivityHeight.setbarHeight2(MyApplication.getContext(), statusBar);
        ActivityColleror2.addActivitymain(activity);
        // Both extras are required. A missing listmap makes createLayout fail on size(), and a
        // missing infomap fails on the first get().
        listmap = (List<Map<String, String>>) getIntent().getSerializableExtra("listmap");
        infomap = (Map<String, String>) getIntent().getSerializableExtra("infomap");

        createLayout();

    }

    @OnClick(R.id.goback)
    public void onViewClicked() {
        finish();
    }

    private void createLayout() {
        // Clearing first means a second build does not append a duplicate set of rows.
        linearLayout.removeAllViews();
        // Counts the entries handled so far. Only the 下拉列表 case reads it, to leave out the divider
        // above a first-row dropdown. 正则表达式 entries add no view but still count, so a dropdown
        // after one still gets a divider.
        int index = 0;
        for (int i = 0; i < listmap.size(); i++) {
            Map<String, String> map = listmap.get(i);
            String readOnly = map.get("readOnly");
            String columnType = map.get("columnType");
            // A null columnType makes the String switch throw NullPointerException. Unknown types
            // fall to default and add nothing.
            switch (columnType) {
                case "文本":
                    new Divder(this, linearLayout);
                    String columnTitle = map.get("columnTitle");
                    String columnName = map.get("columnName");
                    String required2 = map.get("required");
                    boolean required = false;
                    // Only the exact string "1" marks a field required. Null, "0" or anything else
                    // leaves it false.
                    if (required2 != null) {
                        if (required2.equals("1")) {
                            if (required2.equals("1")) {
                                required = true;
                            }
                        }
                    }
                    String valu = infomap.get(columnName);

                    new Text_custom(this, linearLayout, columnTitle, valu, -1, false, false, columnName, false, true, required, "#6e6e6e");
                    index++;
                    break;
                case "多行文本":
                    new Divder(this, linearLayout);
                    String columnTitle3 = map.get("columnTitle");
                    String columnName3 = map.get("columnName");
                    String required22 = map.get("required");
                    boolean required3 = false;
                    if (required22 != null) {
                        if (required22.equals("1")) {
                            if (required22.equals("1")) {
                                required3 = true;
                            }
                        }
                    }
                    String valu3 = infomap.get(columnName3);

                    new Text_custom(this, linearLayout, columnTitle3, valu3, 1, false, false, columnName3, false, true, required3, "#6e6e6e");
                    index++;
                    break;
                case "小数":
                    new Divder(this, linearLayout);
                    String columnTitles = map.get("columnTitle");
                    String columnNames = map.get("columnName");
                    String inttt = map.get("required");
                    boolean required2ss = false;
                    if (inttt != null) {
                        if (inttt.equals("1")) {
                            if (inttt.equals("1")) {
                                required2ss = true;
                            }
                        }
                    }
                    String valu2s = infomap.get(columnNames);
                    new Text_custom(this, linearLayout, columnTitles, valu2s, -1, false, true, columnNames, false, true, required2ss, "#6e6e6e");
                    index++;
                    break;
                case "下拉列表":
                    if (index == 0) {
                    } else {
                        new Divder(this, linearLayout);
                    }
                    String columnTitle1 = map.get("columnTitle");
                    String columnName1 = map.get("columnName");
                    String isIns = map.get("required");
                    boolean required22s = false;
                    if (isIns != null && isIns.equals("1")) {
                        if (isIns.equals("1")) {
                            required22s = true;
                        }
                    }
                    // Stored dropdown values are option keys, but the widget is given the option
                    // text. The stored key is mapped back to its text here.
                    String valu1 = "";
                    // 选项文字 -> 选项值
                    LinkedHashMap<String, String> ks = new LinkedHashMap<>();
                    String s = map.get("options");
                    // options is a JSON object of key to text, inverted into text to key;
                    // insertion order is kept. If two keys share a text, the later key wins.
                    // Malformed JSON is only logged and leaves the map empty.
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object o = jsonObject.get(next);
                            String s1 = o.toString();
                            ks.put(s1, next);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String s1 = infomap.get(columnName1);
                    Set<String> strings = ks.keySet();
                    String kts = "";
                    // Reverse lookup by stored key. With options {"a":"Red","b":"Blue"} and a
                    // stored "b", the row shows "Blue". A null or unmatched stored value shows "".
                    for (String kt : strings) {
                        String s2 = ks.get(kt);
                        if (s2.equals(s1)) {
                            kts = kt;
                            break;
                        } else {
                            continue;
                        }
                    }
                    valu1 = kts;

                    new Drop_down_custom(this, linearLayout, columnTitle1, valu1,
                            columnName1, false, false, required22s, "#6e6e6e");
                    index++;
                    break;
                case "验证码":
                    index++;
                    new Divder(this, linearLayout);
                    String columnTitle4 = map.get("columnTitle");
                    String columnName4 = map.get("columnName");
                    String isIn4s = map.get("required");
                    boolean required4s = false;
                    if (isIn4s != null) {
                        if (isIn4s.equals("1")) {
                            if (isIn4s.equals("1")) {
                                required4s = true;
                            }
                        }
                    }
                    String valu4 = infomap.get(columnName4);
                    String codepass = "";
                    // The stored value is itself JSON. If it does not parse, the row shows an
                    // empty code with the checkbox flag off. The flag is on only when vrycode is
                    // present.
                    WorkCode codes = JsonUtil.parser(valu4, WorkCode.class);
                    boolean Ischeckbox = false;
                    if (codes != null) {
                        codepass = codes.code;
                        if (codes.vrycode != null) {
                            Ischeckbox = true;
                        } else {
                            Ischeckbox = false;
                        }
                    } else {
                        codepass = "";
                        Ischeckbox = false;
                    }
                    new Code(this, linearLayout, columnTitle4, columnName4, false, codepass, Ischeckbox, required4s, "#6e6e6e");
                    break;
                case "所属人":
                    new Divder(MyApplication.getContext(), linearLayout);
                    String columnTitle5 = map.get("columnTitle");
                    String columnName5 = map.get("columnName");
                    String isIn5s = map.get("required");
                    boolean required5s = false;
                    if (isIn5s != null) {
                        if (isIn5s.equals("1")) {
                            if (isIn5s.equals("1")) {
                                required5s = true;
                            }
                        }
                    }
                    String valu5 = infomap.get(columnName5);
                    new Text_custom(this, linearLayout, columnTitle5, valu5, -1, false, false, columnName5, false, true, required5s, "#6e6e6e");
                    index++;
                    break;
                case "附件":
                    new Divder(MyApplication.getContext(), linearLayout);
                    String columnTitle6 = map.get("columnTitle");
                    String columnName6 = map.get("columnName");
                    new Address_custom(activity, linearLayout, columnTitle6, "展开", columnName6, true, 1, getLayoutInflater(),
                            infomap.get(columnName6), false, "#6e6e6e");

                    index++;
                    break;
                case "数字":
                    new Divder(this, linearLayout);
                    String columnTitles1 = map.get("columnTitle");
                    String columnNames1 = map.get("columnName");
                    String inttt1 = map.get("required");
                    boolean required2ss1 = false;
                    if (inttt1 != null) {
                        if (inttt1.equals("1")) {
                            if (inttt1.equals("1")) {
                                required2ss1 = true;
                            }
                        }
                    }
                    String valu2s1 = infomap.get(columnNames1);
                    new Text_custom(this, linearLayout, columnTitles1, valu2s1, -1, true, false, columnNames1, false, true, required2ss1, "#6e6e6e");
                    index++;
                    break;
                case "评星":
                    index++;
                    new Divder(this, linearLayout);
                    String columnTitle69 = map.get("columnTitle");
                    String columnName69 = map.get("columnName");
                    String isIn5s7 = map.get("required");

                    boolean required5s7 = false;
                    if (isIn5s7 != null) {
                        if (isIn5s7.equals("1")) {
                            if (isIn5s7.equals("1")) {
                                required5s7 = true;
                            }
                        }
                    }
                    // extraData type "1" gives 3 stars and "2" gives 5. Any other number is used
                    // as the star count itself. Missing type or unparsable extraData leaves 0. A
                    // non-numeric type throws NumberFormatException.
                    int isInr = 0;
                    int t = 0;
                    String s3 = map.get("extraData");
                    Xingxing parser = JsonUtil.parser(s3, Xingxing.class);
                    if (parser != null) {
                        if (parser.type != null) {

                            isInr = Integer.parseInt(parser.type);
                            // 类型1为3星，类型2为5星
                            if (isInr == 1) {
                                t = 3;
                            } else if (isInr == 2) {
                                t = 5;
                            } else {
                                t = isInr;
                            }
                        }

                    } else {
                        t = 0;
                    }
                    String valu5s7 = infomap.get(columnName69);
                    // An empty or missing rating is shown as 0 stars. Any other non-integer value
                    // throws from parseInt.
                    if (valu5s7 == null || valu5s7.equals("")) {
                        valu5s7 = "0";
                    }
                    int t2 = Integer.parseInt(valu5s7);
                    new WuXingCustom(this, linearLayout, columnTitle69, columnName69, "", false,
                            t2, t, getLayoutInflater(), required5s7, "#6e6e6e");
                    break;
                case "复选框":
                    String columnTitles7 = map.get("columnTitle");
                    String columnName7 = map.get("columnName");
                    String isIns7 = map.get("required");
                    boolean required22s7 = false;

                    if (isIns7 != null) {
                        if (isIns7.equals("1")) {
                            if (isIns7.equals("1")) {
                                required22s7 = true;
                            }
                        }
                    }
                    // Normalises the stored checkbox value to "1" or "0". "1", "true" and ["Y"]
                    // give "1"; null, "[]" and every other value give "0".
                    String valus7 = "";
                    String s1a = infomap.get(columnName7);
                    if (s1a == null) {
                        valus7 = "0";
                    } else {
                        if (s1a.equals("[]") || s1a.equals("flase")) {
                            valus7 = "0";

                        } else if (s1a.equals("1") || s1a.equals("true")) {
                            valus7 = "1";
                        } else if (s1a.equals("[\"Y\"]") || s1a.equals("true")) {
                            valus7 = "1";
                        } else {
                            valus7 = "0";
                        }
                    }
                    new Divder(this, linearLayout);
                    new Checkbox(this, linearLayout, columnTitles7, columnName7, valus7, false, required22s7, getLayoutInflater(), "#6e6e6e");
                    index++;
                    break;
                case "日期":
                    new Divder(this, linearLayout);
                    String columnTitles6 = map.get("columnTitle");
                    String columnName6s = map.get("columnName");
                    String isIns6s = map.get("required");
                    boolean required22s6 = false;
                    if (isIns6s != null && isIns6s.equals("1")) {
                        if (isIns6s.equals("1")) {
                            required22s6 = true;
                        }
                    }

                    String valus6 = infomap.get(columnName6s);

                    new Drop_down_custom(this, linearLayout, columnTitles6, valus6, columnName6s,
                            false, false, required22s6, "#6e6e6e");
                    index++;
                    break;
                // Regex-rule entries produce no row but still advance index.
                case"正则表达式":
                    index++;
                    break;
            default:
                    break;
            }

        }
    }

    @Override
    protected void initView() {

    }
}
