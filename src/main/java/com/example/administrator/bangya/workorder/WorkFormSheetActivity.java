/*
 * Builds a form screen from two intent extras: a list of field descriptors (maps with columnType,
 * columnTitle, columnName, required and sometimes options or extraData) and a map of stored values
 * keyed by columnName. onCreate sets up the window and bound views, loads both extras, then calls
 * createLayout once. createLayout clears the container and walks the descriptors in list order,
 * appending a divider and a custom widget chosen by columnType. Each widget gets its stored value,
 * in some cases converted first: option key to option text, JSON to code fields, and strings to
 * star or checkbox values. The back button only finishes the activity.
 */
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

public class WorkFormSheetActivity extends BaseActivity {


    /**
     * Field descriptors in display order. onCreate replaces this with the intent extra before
     * createLayout runs, and createLayout reads it without a null check, so the "listmap" extra
     * must be present.
     */
    public List<Map<String, String>> listmap = new ArrayList<>();
    /**
     * Stored values keyed by columnName, also replaced in onCreate. A missing key yields null,
     * which most cases below pass straight to their widget.
     */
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
        // Binding has to follow setContentView so the annotated views exist; statusBar is used on
        // the next step.
        ButterKnife.bind(this);
        //设置头部的高度
        SetActivityHeight.setbarHeight2(MyApplication.getContext(), statusBar);
        ActivityColleror2.addActivitymain(activity);
        // Unchecked casts of serializable extras; both results must be non-null for createLayout.
        listmap = (List<Map<String, String>>) getIntent().getSerializableExtra("listmap");
        infomap = (Map<String, String>) getIntent().getSerializableExtra("infomap");

        createLayout();

    }

    @OnClick(R.id.goback)
    public void onViewClicked() {
        finish();
    }

    private void createLayout() {
        // Clearing first means a repeat call rebuilds the form instead of appending a second copy.
        linearLayout.removeAllViews();
        // index counts handled descriptors, including the regex type that draws nothing. Only the
        // drop-down case reads it, to skip its leading divider when it comes first. Example: a
        // drop-down as the first descriptor gets no divider, but after one text field (index 1) it
        // gets one.
        int index = 0;
        for (int i = 0; i < listmap.size(); i++) {
            Map<String, String> map = listmap.get(i);
            String readOnly = map.get("readOnly");
            String columnType = map.get("columnType");
            // columnType must be non-null, because a switch on a null String throws
            // NullPointerException; unrecognised types fall to default and add nothing.
            switch (columnType) {
                case "文本":
                    new Divder(this, linearLayout);
                    String columnTitle = map.get("columnTitle");
                    String columnName = map.get("columnName");
                    String textRequiredFlag = map.get("required");
                    // required counts only when it is exactly the string "1"; null, "0" or "true"
                    // all leave the field optional. The other cases that read required use the
                    // same test.
                    boolean textRequired = false;
                    if (textRequiredFlag != null) {
                        if (textRequiredFlag.equals("1")) {
                            textRequired = true;
                        }
                    }
                    String valu = infomap.get(columnName);

                    // The multi-line case below differs from this call only in passing 1 instead
                    // of -1 as the fifth argument.
                    new Text_custom(this, linearLayout, columnTitle, valu, -1, false, false, columnName, false, true, textRequired, "#6e6e6e");
                    index++;
                    break;
                case "多行文本":
                    new Divder(this, linearLayout);
                    String columnTitle3 = map.get("columnTitle");
                    String columnName3 = map.get("columnName");
                    String multiLineRequiredFlag = map.get("required");
                    boolean multiLineRequired = false;
                    if (multiLineRequiredFlag != null) {
                        if (multiLineRequiredFlag.equals("1")) {
                            multiLineRequired = true;
                        }
                    }
                    String valu3 = infomap.get(columnName3);

                    new Text_custom(this, linearLayout, columnTitle3, valu3, 1, false, false, columnName3, false, true, multiLineRequired, "#6e6e6e");
                    index++;
                    break;
                case "小数":
                    new Divder(this, linearLayout);
                    String columnTitles = map.get("columnTitle");
                    String columnNames = map.get("columnName");
                    String decimalRequiredFlag = map.get("required");
                    boolean decimalRequired = false;
                    if (decimalRequiredFlag != null) {
                        if (decimalRequiredFlag.equals("1")) {
                            decimalRequired = true;
                        }
                    }
                    String valu2s = infomap.get(columnNames);
                    // Same as the plain text call except that the seventh argument is true; the
                    // number case sets the sixth argument instead.
                    new Text_custom(this, linearLayout, columnTitles, valu2s, -1, false, true, columnNames, false, true, decimalRequired, "#6e6e6e");
                    index++;
                    break;
                case "下拉列表":
                    if (index != 0) {
                        new Divder(this, linearLayout);
                    }
                    String columnTitle1 = map.get("columnTitle");
                    String columnName1 = map.get("columnName");
                    String dropDownRequiredFlag = map.get("required");
                    boolean dropDownRequired = false;
                    if (dropDownRequiredFlag != null && dropDownRequiredFlag.equals("1")) {
                        dropDownRequired = true;
                    }
                    String valu1 = "";
                    // 选项文字 -> 选项值
                    LinkedHashMap<String, String> optionKeys = new LinkedHashMap<>();
                    // options is a JSON object whose keys are stored option keys and whose values
                    // are display texts; the loop inverts it so texts become map keys. Two options
                    // with the same text collapse into one entry that keeps the later key.
                    String options = map.get("options");
                    try {
                        JSONObject jsonObject = new JSONObject(options);
                        Iterator<String> keys = jsonObject.keys();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object o = jsonObject.get(next);
                            String optionText = o.toString();
                            optionKeys.put(optionText, next);
                        }
                    } catch (JSONException e) {
                        // With malformed options the map stays empty, so the field is shown with
                        // an empty value.
                        e.printStackTrace();
                    }
                    String storedKey = infomap.get(columnName1);
                    Set<String> optionTexts = optionKeys.keySet();
                    String selectedText = "";
                    // Looks for the text whose key equals the stored value. Example: options
                    // {"a":"Red","b":"Blue"} with stored value "b" gives "Blue". A null or
                    // unmatched stored value leaves the empty string.
                    for (String optionText : optionTexts) {
                        String optionKey = optionKeys.get(optionText);
                        if (optionKey.equals(storedKey)) {
                            selectedText = optionText;
                            break;
                        }
                    }
                    valu1 = selectedText;

                    new Drop_down_custom(this, linearLayout, columnTitle1, valu1,
                            columnName1, false, false, dropDownRequired, "#6e6e6e");
                    index++;
                    break;
                case "验证码":
                    // Counted before the widget is built, unlike the text cases; the order has no
                    // effect because this case does not read index.
                    index++;
                    new Divder(this, linearLayout);
                    String columnTitle4 = map.get("columnTitle");
                    String columnName4 = map.get("columnName");
                    String codeRequiredFlag = map.get("required");
                    boolean codeRequired = false;
                    if (codeRequiredFlag != null) {
                        if (codeRequiredFlag.equals("1")) {
                            codeRequired = true;
                        }
                    }
                    String valu4 = infomap.get(columnName4);
                    String codepass = "";
                    // The stored value is parsed as a WorkCode. Its code becomes the shown text,
                    // and a non-null vrycode turns the checkbox flag on. With no parse result,
                    // these stay empty and false.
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
                    new Code(this, linearLayout, columnTitle4, columnName4, false, codepass, Ischeckbox, codeRequired, "#6e6e6e");
                    break;
                case "所属人":
                    new Divder(MyApplication.getContext(), linearLayout);
                    String columnTitle5 = map.get("columnTitle");
                    String columnName5 = map.get("columnName");
                    String ownerRequiredFlag = map.get("required");
                    boolean ownerRequired = false;
                    if (ownerRequiredFlag != null) {
                        if (ownerRequiredFlag.equals("1")) {
                            ownerRequired = true;
                        }
                    }
                    String valu5 = infomap.get(columnName5);
                    new Text_custom(this, linearLayout, columnTitle5, valu5, -1, false, false, columnName5, false, true, ownerRequired, "#6e6e6e");
                    index++;
                    break;
                case "附件":
                    new Divder(MyApplication.getContext(), linearLayout);
                    String columnTitle6 = map.get("columnTitle");
                    String columnName6 = map.get("columnName");
                    // The attachment widget gets the stored value unconverted, along with the
                    // activity's inflater; required is not read for this type.
                    new Address_custom(activity, linearLayout, columnTitle6, "展开", columnName6, true, 1, getLayoutInflater(),
                            infomap.get(columnName6), false, "#6e6e6e");

                    index++;
                    break;
                case "数字":
                    new Divder(this, linearLayout);
                    String columnTitles1 = map.get("columnTitle");
                    String columnNames1 = map.get("columnName");
                    String numberRequiredFlag = map.get("required");
                    boolean numberRequired = false;
                    if (numberRequiredFlag != null) {
                        if (numberRequiredFlag.equals("1")) {
                            numberRequired = true;
                        }
                    }
                    String valu2s1 = infomap.get(columnNames1);
                    new Text_custom(this, linearLayout, columnTitles1, valu2s1, -1, true, false, columnNames1, false, true, numberRequired, "#6e6e6e");
                    index++;
                    break;
                case "评星":
                    index++;
                    new Divder(this, linearLayout);
                    String columnTitle69 = map.get("columnTitle");
                    String columnName69 = map.get("columnName");
                    String ratingRequiredFlag = map.get("required");

                    boolean ratingRequired = false;
                    if (ratingRequiredFlag != null) {
                        if (ratingRequiredFlag.equals("1")) {
                            ratingRequired = true;
                        }
                    }
                    int ratingType = 0;
                    int starCount = 0;
                    String extraData = map.get("extraData");
                    Xingxing xingxing = JsonUtil.parser(extraData, Xingxing.class);
                    if (xingxing != null) {
                        if (xingxing.type != null) {

                            // type must be an integer string, or Integer.parseInt throws
                            // NumberFormatException. Values other than 1 and 2 are used as the
                            // star count itself, so "4" gives 4 stars. A null parse result or a
                            // null type leaves 0 stars.
                            ratingType = Integer.parseInt(xingxing.type);
                            // 类型1为3星，类型2为5星
                            if (ratingType == 1) {
                                starCount = 3;
                            } else if (ratingType == 2) {
                                starCount = 5;
                            } else {
                                starCount = ratingType;
                            }
                        }

                    } else {
                        starCount = 0;
                    }
                    String ratingValue = infomap.get(columnName69);
                    // A null or empty stored rating becomes "0" so parseInt does not throw; a
                    // stored "4" gives rating 4.
                    if (ratingValue == null || ratingValue.equals("")) {
                        ratingValue = "0";
                    }
                    int rating = Integer.parseInt(ratingValue);
                    new WuXingCustom(this, linearLayout, columnTitle69, columnName69, "", false,
                            rating, starCount, getLayoutInflater(), ratingRequired, "#6e6e6e");
                    break;
                case "复选框":
                    String columnTitles7 = map.get("columnTitle");
                    String columnName7 = map.get("columnName");
                    String checkboxRequiredFlag = map.get("required");
                    boolean checkboxRequired = false;

                    if (checkboxRequiredFlag != null) {
                        if (checkboxRequiredFlag.equals("1")) {
                            checkboxRequired = true;
                        }
                    }
                    String valus7 = "";
                    // Stored checkbox values come in several forms. "1", "true" and the JSON array
                    // ["Y"] mean checked; null, "[]", the literal "flase" and anything else mean
                    // unchecked. The widget always receives "0" or "1".
                    String stored = infomap.get(columnName7);
                    if (stored == null) {
                        valus7 = "0";
                    } else {
                        if (stored.equals("[]") || stored.equals("flase")) {
                            valus7 = "0";

                        } else if (stored.equals("1") || stored.equals("true")) {
                            valus7 = "1";
                        } else if (stored.equals("[\"Y\"]")) {
                            valus7 = "1";
                        } else {
                            valus7 = "0";
                        }
                    }
                    // The divider is added after the value is computed but still before the
                    // checkbox, so the on-screen order matches the other cases.
                    new Divder(this, linearLayout);
                    new Checkbox(this, linearLayout, columnTitles7, columnName7, valus7, false, checkboxRequired, getLayoutInflater(), "#6e6e6e");
                    index++;
                    break;
                case "日期":
                    new Divder(this, linearLayout);
                    String columnTitles6 = map.get("columnTitle");
                    String columnName6s = map.get("columnName");
                    String dateRequiredFlag = map.get("required");
                    boolean dateRequired = false;
                    if (dateRequiredFlag != null && dateRequiredFlag.equals("1")) {
                        dateRequired = true;
                    }

                    String valus6 = infomap.get(columnName6s);

                    // Dates reuse the drop-down widget but pass the stored string as is, without
                    // the key-to-text lookup used for drop-downs.
                    new Drop_down_custom(this, linearLayout, columnTitles6, valus6, columnName6s,
                            false, false, dateRequired, "#6e6e6e");
                    index++;
                    break;
                // Regex-type descriptors render nothing but still advance index, so a drop-down
                // after one gets its divider.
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
