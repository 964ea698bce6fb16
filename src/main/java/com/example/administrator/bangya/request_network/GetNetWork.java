/*
 * Wraps the app's HTTP API calls: each method builds a query URL from APIddress constants and
 * session values in the LoginMessage singleton, sends it through RequsetManagerApp, and reads a
 * reply of the form "APIResult;<code>;<payload>". login must run first, because it fills the
 * username, companyid and uid that every other request puts in its URL. Login data, function
 * switches and role rights are copied into singletons or static fields. The last two are cached in
 * the "userInfo" SharedPreferences file and read back when no reply arrives. The spare-part
 * methods instead turn JSON arrays into lists of string maps kept on this instance.
 */
package com.example.administrator.bangya.request_network;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.example.administrator.bangya.MyApplication;
import com.example.administrator.bangya.bootpage.LoginMessage;
import com.example.administrator.bangya.equest_network.CompanyService;
import com.example.administrator.bangya.utils.BASE64;
import com.example.administrator.bangya.utils.RequsetManagerApp;
import com.example.api.APIddress;
import com.example.modlue.visittask_modlue.visittask.Role_authority;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetNetWork {
    /**
     * Rows from getTemplate are added here. Nothing in this class clears the list, so each call on
     * the same instance appends to earlier results and returns this same list object.
     */
    public List<Map<String, String>> listmap = new ArrayList<>();
    /**
     * Shared by getTemplateifo and addTemplateifo. Both append to it, so rows from successive
     * pages or posts pile up in one list.
     */
    public List<Map<String, String>> infomap = new ArrayList<>();

    /**
     * Fills the LoginMessage singleton. Returns "true" on success or when cached data is used,
     * "06" or "02" when the server sends those codes, and "" for any other code or when there is
     * no reply and no cache.
     */
    public String login(String userName) {
        // Device brand, model and OS release from Build are sent alongside
        // MyApplication.deviceToken and the fixed pass phrase.
        String url = APIddress.GONGDAN + APIddress.LOGINGET1 +
                "mobileState=1&" +
                "UserName=" + userName + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "deviceToken=" + MyApplication.deviceToken + "&" +
                "deviceType=android&" +
                "phone_brand=" + Build.BRAND + "&" +//手机品牌
                "model=" + Build.MODEL + "&" +//手机型号
                "release=" + Build.VERSION.RELEASE;//系统版本
        String s = RequsetManagerApp.getInstance().get(url);
        System.out.println(s + "hahah");
        // With no reply, the login falls back to the ";"-separated string cached under "loginapi".
        // That string is read with the same field positions as a live reply, so it needs at least
        // 18 fields, empty trailing ones included.
        if (s == null || s.equals("")) {
            SharedPreferences shared = MyApplication.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
            String loginapi = shared.getString("loginapi", "");
            if (loginapi.equals("")) {
                return "";
            } else {
                String data[] = loginapi.split("\\;", -1);
                LoginMessage instance = LoginMessage.getInstance();
                instance.companyid = data[2];
                instance.company_login_name = data[3];
                instance.uid = data[4];
                try {
                    instance.company_name = BASE64.base64Decode(data[5], "GBK");
                    instance.real_name = BASE64.base64Decode(data[7], "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance.number = BASE64.base64Decode(data[6]);
                instance.phone_num = BASE64.base64Decode(data[8]);
                instance.moible = BASE64.base64Decode(data[9]);
                instance.good_score = data[10];
                instance.mid_score = data[11];
                instance.bad_score = data[12];
                instance.picture = data[13];
                instance.picture_url = data[14];
                instance.vip_grade = data[15];
                instance.limit_connect = data[16];
                instance.administrator = data[17];
                instance.username = userName;
            }
        } else {
            // Only the text after the last "APIResult;" is kept, so anything the server sends
            // before it is dropped. Putting the marker back in front puts the status code at index
            // 1 after splitting.
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            // The -1 limit keeps trailing empty fields, so indexes up to 17 exist even when the
            // last values are blank.
            String s1[] = data2.split("\\;", -1);
            // Only "00" fills LoginMessage. login reads "loginapi" as its fallback but never
            // writes it here.
            if (s1[1].equals("00")) {
                LoginMessage instance = LoginMessage.getInstance();
                instance.companyid = s1[2];
                instance.company_login_name = s1[3];
                instance.uid = s1[4];
                // If the first GBK decode throws, neither company_name nor real_name is set. If
                // only the second throws, company_name is set. Either way the Base64 fields below
                // are still filled.
                try {
                    instance.company_name = BASE64.base64Decode(s1[5], "GBK");
                    instance.real_name = BASE64.base64Decode(s1[7], "GBK");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                instance.number = BASE64.base64Decode(s1[6]);
                instance.phone_num = BASE64.base64Decode(s1[8]);
                instance.moible = BASE64.base64Decode(s1[9]);
                instance.good_score = s1[10];
                instance.mid_score = s1[11];
                instance.bad_score = s1[12];
                instance.picture = s1[13];
                instance.picture_url = s1[14];
                instance.vip_grade = s1[15];
                instance.limit_connect = s1[16];
                instance.administrator = s1[17];
                instance.username = userName;
            } else if (s1[1].equals("06")) {
                return "06";
            } else if (s1[1].equals("02")) {
                return "02";
            } else {
                return "";
            }
        }
        return "true";
    }

    /*判断功能模块状态*/
    public String getFunction() {
        // Returns "" only when there is neither a reply nor a cached "loginfunc" value. Every
        // other path returns "true", even when the server answers with a non-"00" code.
        String url = APIddress.APIBASEURL + APIddress.FUNCTIONSWITCH +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid;
        String s = RequsetManagerApp.getInstance().get(url);
        SharedPreferences shared = MyApplication.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);

        // Read before the request is checked so it is ready as the fallback.
        String loginapi = shared.getString("loginfunc", "");
        String data2 = "";
        if (s == null || s.equals("")) {
            if (loginapi.equals("")) {
                return "";
            } else {
                CompanyService.function = BASE64.base64Decode(loginapi);
            }
        } else {
            String data[] = s.split("APIResult;");
            data2 = "APIResult;" + data[data.length - 1];
            // Without the -1 limit, trailing empty fields are dropped by split.
            String s1[] = data2.split("\\;");
            // Other status codes leave CompanyService.function and the cache unchanged.
            if (s1[1].equals("00")) {
                // 13 is the length of "APIResult;00;". The substring drops that prefix and the
                // reply's final character, leaving the Base64 text that is decoded below.
                s = data2.substring(13, data2.length() - 1);
                SharedPreferences.Editor edit = shared.edit();
                // The still-encoded text is cached, so the no-reply path decodes it exactly as the
                // live path does.
                edit.putString("loginfunc", s);
                edit.commit();
                CompanyService.function = BASE64.base64Decode(s);
            }
        }
        return "true";

    }

    /**
     * Sets Role_authority from the role-info reply or, when there is no reply, from the copy
     * cached under "logincet". It returns "" only when both are missing.
     */
    public String getGetRoleInfo() {
        String url = APIddress.APIBASEURL + APIddress.GETROLEINFO +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "sId=" + LoginMessage.getInstance().uid;
        String s = RequsetManagerApp.getInstance().get(url);
        SharedPreferences shared = MyApplication.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String loginapi = "";
        if (s == null || s.equals("")) {
            loginapi = shared.getString("logincet", "");
            if (loginapi.equals("")) {
                return "";
            } else {
                Role_authority instance = Role_authority.getInstance();
                // A payload containing "role" is handled as plain text. role becomes "1"; then
                // admin is set to "1" if "admin" or "primary-user" also appears, and otherwise
                // role is set back to "0". Any other payload is parsed as a JSON object.
                if (loginapi.contains("role")) {
                    instance.role = "1";
                    if (loginapi.contains("admin") || loginapi.contains("primary-user")) {
                        instance.admin = "1";
                    } else {
                        instance.role = "0";
                    }
                } else {
                    try {
                        // JSONObject.get throws on a missing key. The fields assigned before that
                        // key keep their new values, and the ones after it keep whatever they held
                        // before.
                        JSONObject jsonObject = new JSONObject(loginapi);
                        instance.wholeInfo = jsonObject.get("01030201").toString();
                        instance.addCustomer = jsonObject.get("01030202").toString();
                        instance.lookApwesonInfo = jsonObject.get("01030501").toString();
                        instance.lookGroup = jsonObject.get("01030401").toString();
                        instance.editWholeInfo = jsonObject.get("01030205").toString();
                        instance.editAperson = jsonObject.get("01030502").toString();
                        instance.editGroup = jsonObject.get("01030402").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            String s1[] = data2.split("\\;");
            // A non-"00" reply changes neither the cache nor Role_authority, yet the method still
            // returns "true".
            if (s1[1].equals("00")) {
                // Strips the 13-character "APIResult;00;" prefix and the last character, the same
                // way getFunction does.
                loginapi = data2.substring(13, data2.length() - 1);
                SharedPreferences.Editor edit = shared.edit();
                // The raw payload is cached before it is parsed, so the fallback branch repeats
                // exactly the same parsing.
                edit.putString("logincet", loginapi);
                edit.commit();
                Role_authority instance = Role_authority.getInstance();
                if (loginapi.contains("role")) {
                    instance.role = "1";
                    if (loginapi.contains("admin") || loginapi.contains("primary-user")) {
                        instance.admin = "1";
                    } else {
                        instance.role = "0";
                    }
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(loginapi);
                        instance.wholeInfo = jsonObject.get("01030201").toString();
                        instance.addCustomer = jsonObject.get("01030202").toString();
                        instance.lookApwesonInfo = jsonObject.get("01030501").toString();
                        instance.lookGroup = jsonObject.get("01030401").toString();
                        instance.editWholeInfo = jsonObject.get("01030205").toString();
                        instance.editAperson = jsonObject.get("01030502").toString();
                        instance.editGroup = jsonObject.get("01030402").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        return "true";
    }

    public String getGetCustMenu() {
        String url = APIddress.APIBASEURL + APIddress.GETCUTS +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "sId=" + LoginMessage.getInstance().uid;
        String s = RequsetManagerApp.getInstance().get(url);
        // Returns "true" whether or not a reply arrives. Only a successful reply overwrites
        // "custmenu".
        if (s == null || s.equals("")) {
            return "true";
        } else {
            // This trims the raw reply without searching for "APIResult;", so only a reply that
            // begins with the 13-character success prefix is kept. The result is stored in the
            // "logininfo" preferences file, not in "userInfo".
            if (!s.startsWith("APIResult;00;")) {
                return "true";
            }
            s = s.substring(13, s.length() - 1);
            SharedPreferences loginInfo = MyApplication.getContext().getSharedPreferences("logininfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = loginInfo.edit();
            edit.putString("custmenu", s);
            edit.commit();
        }
        return "true";
    }

    //备件管理模板
    public List<Map<String, String>> getTemplate(String id, String table, String colid, String town) {
        // rowId, tableid, columnId and type are taken from id, table, colid and town in that
        // order.
        String url = APIddress.APIBASEURL + APIddress.GETTEMPLATE +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "SupportID=" + LoginMessage.getInstance().uid + "&" +
                "rowId=" + id + "&tableid=" + table + "&columnId=" + colid + "&type=" + town;
        String s = RequsetManagerApp.getInstance().getGBK(url);
        System.out.println("备件管理模板" + s);
        // With no reply, the list comes back as it is, which may include rows from earlier calls.
        if (s == null || s.equals("")) {
            return listmap;
        } else {
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            String s1[] = data2.split("\\;");
            // Any code other than "00" adds nothing and returns the current list.
            if (s1[1].equals("00")) {
                String data3 = data2.substring(13, data2.length() - 1);
                try {
                    // Each array element is parsed again as an object and flattened into a map,
                    // and nested values become their JSON text through toString. For example,
                    // {"a":1,"b":{"c":2}} gives a="1" and b="{"c":2}".
                    JSONArray jsonArray = new JSONArray(data3);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object o = jsonArray.get(i);
                        JSONObject jsonObject = new JSONObject(o.toString());
                        Iterator<String> keys = jsonObject.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object value = jsonObject.get(next);
                            map.put(next, value.toString());
                        }
                        listmap.add(map);
                    }
                } catch (JSONException e) {
                    // A parse error ends the loop, but maps added before it stay in the list.
                    e.printStackTrace();
                }
            }
        }
        return listmap;
    }
    //备件管理模板信息

    public List<Map<String, String>> getTemplateifo(String id, String table, String colid, String town, String typeid, int curpage, int size) {
        // curpage and size are sent as page and pageSize. Each page's rows are appended to infomap
        // rather than replacing the rows already there.
        String url = APIddress.APIBASEURL + APIddress.CETTEMPLATEINFO +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "SupportID=" + LoginMessage.getInstance().uid + "&" +
                "rowId=" + id + "&tableid=" + table + "&columnId=" + colid + "&type=" + town + "&source=" + typeid + "&page=" + curpage
                + "&pageSize=" + size;
        String s = RequsetManagerApp.getInstance().getGBK(url);
        System.out.println("备件管理信息" + s);
        if (s == null || s.equals("")) {
            return infomap;
        } else {
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            String s1[] = data2.split("\\;");
            // Only a "00" reply adds rows; any other code returns infomap unchanged.
            if (s1[1].equals("00")) {
                String data3 = data2.substring(13, data2.length() - 1);
                try {
                    JSONArray jsonArray = new JSONArray(data3);
                    // Elements are flattened the same way as in getTemplate, with each value
                    // stored as its toString text.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object o = jsonArray.get(i);
                        JSONObject jsonObject = new JSONObject(o.toString());
                        Iterator<String> keys = jsonObject.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object value = jsonObject.get(next);
                            map.put(next, value.toString());
                        }
                        infomap.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return infomap;
    }

    //    添加零件
    public List<Map<String, String>> addTemplateifo(String id, String table, String colid, String town, String typeid, int curpage, int size, String body) {
        // Uses the same endpoint and query as getTemplateifo, but posts body through PostGBK.
        String url = APIddress.APIBASEURL + APIddress.CETTEMPLATEINFO +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "SupportID=" + LoginMessage.getInstance().uid + "&" +
                "rowId=" + id + "&tableid=" + table + "&columnId=" + colid + "&type=" + town + "&source=" + typeid + "&page=" + curpage
                + "&pageSize=" + size;
        String s = RequsetManagerApp.getInstance().PostGBK(url, body);
        if (s == null || s.equals("")) {
            return infomap;
        } else {
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            String s1[] = data2.split("\\;");
            // Rows in a "00" reply are appended to the same infomap that getTemplateifo fills.
            if (s1[1].equals("00")) {
                String data3 = data2.substring(13, data2.length() - 1);
                try {
                    JSONArray jsonArray = new JSONArray(data3);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object o = jsonArray.get(i);
                        JSONObject jsonObject = new JSONObject(o.toString());
                        Iterator<String> keys = jsonObject.keys();
                        Map<String, String> map = new HashMap<>();
                        while (keys.hasNext()) {
                            String next = keys.next();
                            Object value = jsonObject.get(next);
                            map.put(next, value.toString());
                        }
                        infomap.add(map);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return infomap;
    }

    /*获取备件单号*/
    public String addSpareSheet(String sheetid, String typeid, String classfiy) {
        // ticketId, tableId and Id come from sheetid, typeid and classfiy in that order.
        String url = APIddress.APIBASEURL + APIddress.ADDSPARESHEET +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "SupportID=" + LoginMessage.getInstance().uid + "&" +
                "ticketId=" + sheetid + "&tableId=" + typeid + "&" +
                "Id=" + classfiy;
        String s = RequsetManagerApp.getInstance().getGBK(url);
        if (s == null || s.equals("")) {
            return "";
        } else {
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            if (data2.split("\\;")[1].equals("00")) {
                data2.substring(13, data2.length() - 1);
            }
            // The returned text still starts with "APIResult;" and the status code, whatever the
            // code is. Callers must check or strip that prefix themselves.
            return data2;
        }
    }

    /*删除零件*/
    public String deltetSpare(String body) {
        // The query carries only the session values; the items to delete go in the posted body.
        String url = APIddress.APIBASEURL + APIddress.DELETESPARESHEET +
                "UserName=" + LoginMessage.getInstance().username + "&" +
                "PassPhrase=" + APIddress.PASSPHRASEMA + "&" +
                "VendorID=" + LoginMessage.getInstance().companyid + "&" +
                "SupportID=" + LoginMessage.getInstance().uid;
        String s = RequsetManagerApp.getInstance().PostGBK(url, body);
        if (s == null || s.equals("")) {
            return "";
        } else {
            String data[] = s.split("APIResult;");
            String data2 = "APIResult;" + data[data.length - 1];
            String s1[] = data2.split("\\;");
            // Returns "true" for "00", the literal string "flase" for any other code, and "" when
            // no reply arrives. Callers have to compare against these exact strings.
            if (s1[1].equals("00")) {
                data2.substring(13, data2.length() - 1);
                return "true";
            } else {
                return "flase";
            }
        }
    }
}
