package com.aldaza.bangwoba.manager;

import com.example.api.APIddress;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

//通知服务器的请求 (阻塞, 在后台线程调用); 回答是 JSON
public class RequestManager {
    public static String NOTICE_SERVER = APIddress.HOST + "/notice";
    private static RequestManager instance;

    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    //把通知标为已读
    public void updateNoticeReadStatus(String user, String pass, String agentId, String serviceId, String nrId) {
        get("/read", "user", user, "pass", pass, "agentId", agentId, "serviceId", serviceId, "nrId", nrId);
    }

    //GET 请求, 参数按 UTF-8 编码; 没有回答时是 null
    private String get(String path, String... params) {
        try {
            StringBuilder url = new StringBuilder(NOTICE_SERVER + path);
            for (int i = 0; i < params.length; i += 2) {
                url.append(i == 0 ? "?" : "&").append(params[i]).append("=").append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            InputStream in = new URL(url.toString()).openStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) {
                out.write(b, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
