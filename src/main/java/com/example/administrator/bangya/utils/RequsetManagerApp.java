/*
 * Performs blocking HTTP GET and POST calls with HttpURLConnection through one shared instance.
 * Each call reads the whole reply and decodes it in the charset it was asked for. Because the call
 * blocks, it must run off the main thread. A non-200 status or any exception returns "", so
 * callers see the same value for an error and for an empty body.
 */
package com.example.administrator.bangya.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

//同步请求, 只能在子线程里调用; 没有结果时返回 ""
public class RequsetManagerApp {
    /**
     * Created eagerly when the class loads. The class keeps no fields, so one instance can serve
     * calls from several threads.
     */
    private static final RequsetManagerApp instance = new RequsetManagerApp();

    public static RequsetManagerApp getInstance() {
        return instance;
    }

    public String get(String url) {
        return request(url, null, "UTF-8");
    }

    public String getGBK(String url) {
        return request(url, null, "GBK");
    }

    /**
     * The body is encoded in GBK, and the reply is decoded in GBK too.
     */
    public String PostGBK(String url, String body) {
        return request(url, body, "GBK");
    }

    private String request(String url, String body, String charset) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and each read may wait up to 10 seconds before throwing. A timeout then
            // ends in "".
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A non-null body turns the request into a POST. The Content-Type names the same
            // charset that is used to encode the body.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "text/plain; charset=" + charset);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(charset));
                out.close();
            }
            if (conn.getResponseCode() != 200) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // The loop ends when read returns -1 at end of stream. Since buf is never empty, a
            // non-positive result only means the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The bytes are decoded only after all of them have been read, so a multibyte
            // character split across two reads is still decoded correctly.
            return new String(bytes.toByteArray(), charset);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // The connection is dropped on every path, including the early return for a non-200
            // status.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
