/*
 * Blocking calls to the notice server. Each one builds a GET URL from name/value pairs, passes it
 * to RequsetManagerApp, and turns the reply into a NoticeData, a one-time password or nothing.
 * Call them off the main thread.
 */
package com.aldaza.bangwoba.manager;

import com.aldaza.bangwoba.bean.NoticeData;
import com.example.administrator.bangya.utils.RequsetManagerApp;
import com.example.api.APIddress;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.net.URLEncoder;

//通知服务器的同步请求 (在后台线程里调用), 没有回复时为 null
public class RequestManager {
    //通知服务器的地址
    public static String NOTICE_SERVER = APIddress.HOST + "/notice";

    private static RequestManager requestManager;

    public static synchronized RequestManager getInstance() {
        if (requestManager == null) {
            requestManager = new RequestManager();
        }
        return requestManager;
    }

    //通知列表: type 为 "noread" 或 "all", start 和 end 为秒
    public NoticeData getNotificationFromPhpServer(String user, String pass, String agentId, String serviceId,
                                                   String type, String start, String end, String page, String pageSize) {
        // The JSON reply maps straight onto NoticeData; with no reply the method returns null
        // without parsing.
        String json = get("/list", "user", user, "pass", pass, "agentId", agentId, "serviceId", serviceId,
                "type", type, "start", start, "end", end, "page", page, "pageSize", pageSize);
        return json == null ? null : new Gson().fromJson(json, NoticeData.class);
    }

    //把通知标为已读
    public void updateNoticeReadStatus(String user, String pass, String agentId, String serviceId, String nrId) {
        get("/read", "user", user, "pass", pass, "agentId", agentId, "serviceId", serviceId, "nrId", nrId);
    }

    //聊天服务器的一次性密码, 账号不对时为 null
    public String getOtpPasswordFromPhPServer(String user, String pass, String agentId, String serviceId) {
        String json = get("/otp", "user", user, "pass", pass, "agentId", agentId, "serviceId", serviceId);
        try {
            JSONObject object = new JSONObject(json);
            // Only status "0" yields the password; any exception while parsing or reading fields,
            // such as a missing key, returns null.
            return object.getString("status").equals("0") ? object.getString("password") : null;
        } catch (Exception e) {
            return null;
        }
    }

    //GET NOTICE_SERVER + path, 参数为名字和值交替
    static String get(String path, String... params) {
        try {
            StringBuilder url = new StringBuilder(NOTICE_SERVER + path);
            // Pairs are read two at a time. Example: get("/read", "nrId", "5", "user", null)
            // builds NOTICE_SERVER + "/read?nrId=5&user=". An odd count indexes past the end,
            // lands in the catch and returns null.
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? "?" : "&").append(params[i]).append("=")
                        .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
            }
            String reply = RequsetManagerApp.getInstance().get(url.toString());
            // An empty reply comes back as null, and so does a null one, because equals then
            // throws inside the try.
            return reply.equals("") ? null : reply;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
