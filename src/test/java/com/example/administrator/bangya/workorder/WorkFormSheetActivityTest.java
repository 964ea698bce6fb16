/*
 * Opens WorkFormSheetActivity with field definitions and a single record passed as intent extras,
 * then checks the form it draws. rows turns relaxed JSON text into lists of string maps for those
 * extras, and shown flattens the drawn form into strings so that a whole form is compared in one
 * assertion. The tests cover one field of each type, edge cases of dropdowns, verification codes,
 * star ratings and check boxes, and the back control.
 */
package com.example.administrator.bangya.workorder;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.administrator.bangya.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class WorkFormSheetActivityTest {

    /** Rows as GetNetWork.getTemplate / getTemplateifo turn a reply's JSON array into maps. */
    static ArrayList<Map<String, String>> rows(String json) throws Exception {
        // Built as an ArrayList of HashMaps because both are Serializable, which the intent extras
        // need.
        ArrayList<Map<String, String>> list = new ArrayList<>();
        JSONArray array = new JSONArray(json);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = new JSONObject(array.get(i).toString());
            Map<String, String> map = new HashMap<>();
            for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                String k = keys.next();
                // Values are stored through toString, so numbers, nested objects and arrays reach
                // the activity as text; e.g. c9:3 becomes "3" and c11:['Y'] becomes ["Y"].
                map.put(k, o.get(k).toString());
            }
            list.add(map);
        }
        return list;
    }

    static WorkFormSheetActivity open(String fields, String info) throws Exception {
        // The casts only select putExtra's Serializable overload; the record is wrapped in
        // brackets so rows can parse it, and its single map is then taken.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkFormSheetActivity.class)
                .putExtra("listmap", (Serializable) rows(fields))
                .putExtra("infomap", (Serializable) rows("[" + info + "]").get(0));
        // setup() takes the activity through create, start and resume, so the form is built before
        // it is returned.
        return Robolectric.buildActivity(WorkFormSheetActivity.class, intent).setup().get();
    }

    /** Each child of the form: "-" for a divider, else its texts joined by "|" ([x]/[ ] for a check box). */
    static List<String> shown(WorkFormSheetActivity a) {
        ViewGroup form = a.findViewById(R.id.workorderlayout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            View child = form.getChildAt(i);
            // Any direct child that is not a ViewGroup is taken as a divider.
            if (!(child instanceof ViewGroup)) {
                out.add("-");
                continue;
            }
            ViewGroup row = (ViewGroup) child;
            StringBuilder s = new StringBuilder();
            for (int j = 0; j < row.getChildCount(); j++) {
                // Every child of a row is cast to TextView, so a row holding any other view type
                // makes this helper throw.
                TextView t = (TextView) row.getChildAt(j);
                s.append(j > 0 ? "|" : "").append(t instanceof CheckBox ? (((CheckBox) t).isChecked() ? "[x]" : "[ ]") : "").append(t.getText());
            }
            out.add(s.toString());
        }
        return out;
    }

    @Test
    public void everyFieldTypeShowsOneRowInOrder() throws Exception {
        // Unquoted keys and single-quoted strings are accepted by org.json's lenient parser, which
        // keeps the definitions short.
        WorkFormSheetActivity a = open("[{columnType:'下拉列表',columnTitle:'颜色',columnName:'c1',required:'1',options:{a:'红',b:'蓝'}},"
                + "{columnType:'文本',columnTitle:'名称',columnName:'c2',required:'0'},{columnType:'多行文本',columnTitle:'说明',columnName:'c3'},"
                + "{columnType:'小数',columnTitle:'单价',columnName:'c4'},{columnType:'正则表达式',columnTitle:'规则',columnName:'c5'},"
                + "{columnType:'验证码',columnTitle:'验证',columnName:'c6'},{columnType:'所属人',columnTitle:'负责人',columnName:'c7'},"
                + "{columnType:'附件',columnTitle:'附件',columnName:'c8'},{columnType:'数字',columnTitle:'数量',columnName:'c9',required:1},"
                + "{columnType:'评星',columnTitle:'评价',columnName:'c10',extraData:{type:'1'}},{columnType:'复选框',columnTitle:'完成',columnName:'c11'},"
                + "{columnType:'日期',columnTitle:'日期',columnName:'c12'}]",
                "{c1:'b',c2:'水泵',c3:'一\\n二',c4:12.5,c6:{code:'8842',vrycode:'8842'},c7:'张三',c8:'a.jpg',c9:3,c10:2,c11:['Y'],c12:'2024-05-01'}");
        // Required fields get a leading asterisk whether required is '1' or 1, and '0' gets none;
        // the dropdown shows the label for key b; verification is ticked where code and vrycode
        // are both 8842; rating 2 with type 1 draws two of three stars; the regex field draws no
        // row, so twelve fields give eleven rows.
        assertEquals(Arrays.asList("*颜色|蓝", "-", "名称|水泵", "-", "说明|一\n二", "-", "单价|12.5", "-", "验证|8842|[x]已验证",
                "-", "负责人|张三", "-", "附件|展开", "-", "*数量|3", "-", "评价|★★☆", "-", "完成|[x]", "-", "日期|2024-05-01"), shown(a));
        // Index 12 is the attachment row, the seventh row, since each row but the last is followed
        // by a divider.
        ViewGroup attachment = (ViewGroup) ((ViewGroup) a.findViewById(R.id.workorderlayout)).getChildAt(12);
        // The click replaces the collapsed text with the file name from the record.
        attachment.getChildAt(1).performClick();
        assertEquals("a.jpg", ((TextView) attachment.getChildAt(1)).getText().toString());
    }

    @Test
    public void dropdownStarAndCheckboxRules() throws Exception {
        // Placed first, the regex field leaves only a divider at the top, whereas in the middle of
        // the previous form it left nothing.
        WorkFormSheetActivity a = open("[{columnType:'正则表达式'},{columnType:'下拉列表',columnTitle:'A',columnName:'d1',options:{a:'红'}},"
                + "{columnType:'下拉列表',columnTitle:'B',columnName:'d2',options:{a:'红'}},{columnType:'验证码',columnTitle:'V',columnName:'v'},"
                + "{columnType:'评星',columnTitle:'S5',columnName:'s1',extraData:{type:2}},{columnType:'评星',columnTitle:'S7',columnName:'s2',extraData:{type:'7'}},"
                + "{columnType:'评星',columnTitle:'S0',columnName:'s3'},{columnType:'复选框',columnTitle:'K1',columnName:'k1'},"
                + "{columnType:'复选框',columnTitle:'K2',columnName:'k2'},{columnType:'复选框',columnTitle:'K3',columnName:'k3'},"
                + "{columnType:'复选框',columnTitle:'K4',columnName:'k4'},{columnType:'复选框',columnTitle:'K5',columnName:'k5'}]",
                "{d1:'z',v:'{\"code\":\"11\"}',s1:4,s2:'',s3:2,k1:'1',k2:'true',k3:[],k5:'Y'}");
        // A value matching no option, or no value, leaves a dropdown label empty; a verification
        // value given as JSON text is read for its code and stays unticked without vrycode; type 2
        // draws five stars and type 7 seven, an empty value none filled, a missing type no stars;
        // check boxes tick for 1 and true but not for an empty array, a missing value or a bare Y.
        assertEquals(Arrays.asList("-", "A|", "-", "B|", "-", "V|11|[ ]已验证", "-", "S5|★★★★☆", "-", "S7|☆☆☆☆☆☆☆", "-", "S0|",
                "-", "K1|[x]", "-", "K2|[x]", "-", "K3|[ ]", "-", "K4|[ ]", "-", "K5|[ ]"), shown(a));
    }

    @Test
    public void backControlClosesTheScreen() throws Exception {
        // Even an empty field list and record open the screen, and the back control finishes it.
        WorkFormSheetActivity a = open("[]", "{}");
        a.findViewById(R.id.goback).performClick();
        assertTrue(a.isFinishing());
    }
}
