/*
 * Stand-in for the app's web API, which can't be had here. A small HTTP server written from the
 * app's callers: it listens on 127.0.0.1 at the port that APIddress.HOST names and serves the
 * accounts kept in stubs/server/accounts.json. Tests and the start command run it as a process of
 * its own through ensureRunning(). It also runs the notice web server (paths /notice/...) and the
 * notice XMPP server (Prosody) whose notice_center sends the notices that /notice/push keeps, and the
 * chat XMPP server, where /notice/otp sets each one-time password it hands out.
 */
package stub;

import com.example.api.APIddress;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class StandInServer {
    static final String DATA = "stubs/server/accounts.json";
    static JsonArray accounts;
    static final Set<String> keys = ConcurrentHashMap.newKeySet();
    static final SecureRandom random = new SecureRandom();
    /** Web keys of the GN client calls: key -> {account, expiry in ms}. */
    static final Map<String, Object[]> webKeys = new ConcurrentHashMap<>();
    static final Prosody notice = new Prosody("notice", 7222);
    static final Prosody chat = new Prosody("chat", com.aldaza.bangwoba.manager.XmppManager.PORT);
    static final Map<String, String> states = new ConcurrentHashMap<>();
    static final String CENTER_PASSWORD = Long.toHexString(random.nextLong());
    static org.jivesoftware.smack.tcp.XMPPTCPConnection center;

    public static void main(String[] args) throws Exception {
        accounts = JsonParser.parseReader(new InputStreamReader(new FileInputStream(DATA), "UTF-8"))
                .getAsJsonObject().getAsJsonArray("accounts");
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                notice.stop();
                chat.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        for (JsonElement e : accounts) {
            notice.register(s(e.getAsJsonObject(), "user"), md5(s(e.getAsJsonObject(), "user") + "NOTICE_PASSWORD_SALT"));
        }
        notice.register("notice_center", CENTER_PASSWORD);
        notice.start();
        chat.start();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port()), 50);
        server.createContext("/", StandInServer::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stand-in server on " + APIddress.HOST);
    }

    static int port() {
        return URI.create(APIddress.HOST).getPort();
    }

    /** Starts the server as a process of its own unless something already listens on its port. */
    public static synchronized void ensureRunning() throws Exception {
        if (listening()) {
            return;
        }
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        File log = new File("target/standin.log");
        final Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", cp, StandInServer.class.getName()).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(log)).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 300 && !listening(); i++) {
            Thread.sleep(100);
        }
        if (!listening()) {
            throw new IllegalStateException("stand-in server did not start, see " + log);
        }
    }

    static boolean listening() {
        return Prosody.listening(port());
    }

    static void handle(HttpExchange ex) {
        String reply;
        String path = ex.getRequestURI().getPath();
        // 备件接口用 GBK, 其余用 UTF-8
        String cs = path.contains("Template") || path.contains("Spare") ? "GBK" : "UTF-8";
        try {
            if (path.startsWith("/portrait/")) {
                portrait(ex);
                return;
            }
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            Scanner in = new Scanner(ex.getRequestBody(), cs).useDelimiter("\\A");
            reply = answer(path, q, ex.getRequestMethod().equals("POST") && in.hasNext() ? in.next() : null);
        } catch (Exception e) {
            e.printStackTrace();
            reply = "APIResult;99;" + e + ";";
        }
        try {
            byte[] body = reply.getBytes(cs);
            ex.getResponseHeaders().set("Content-Type", "text/html; charset=" + cs);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String answer(String path, Map<String, String> q, String body) throws Exception {
        switch (path) {
            case "/api/GetPassPhrase": {
                String key = Long.toHexString(random.nextLong());
                keys.add(key);
                return "APIResult;" + key + ";";
            }
            case "/gongdan/Login":
            case "/gongdan/LoginInfo":
                return login(q);
            case "/notice/read":
                return noticeRead(q);
            case "/gnapi/GetWebKey.php": {
                JsonObject a = client(q);
                if (a == null) {
                    return "APIResult;01;参数错误;";
                }
                String key = Long.toHexString(random.nextLong());
                long ttl = a.has("webKeyTtl") ? a.get("webKeyTtl").getAsLong() : 600;
                webKeys.put(key, new Object[]{a, System.currentTimeMillis() + ttl * 1000});
                return ok(key);
            }
            case "/gnapi/GetProblemTypeInfo_v3_5.php": {
                // An unknown key, another client's key or an expired one gets the key error.
                JsonObject a = client(q);
                Object[] k = webKeys.get(String.valueOf(q.get("WebKey")));
                if (a == null || k == null || k[0] != a || (Long) k[1] <= System.currentTimeMillis()) {
                    return "APIResult;02;";
                }
                StringBuilder types = new StringBuilder();
                for (JsonElement e : a.getAsJsonArray("problemTypes")) {
                    JsonObject t = e.getAsJsonObject();
                    types.append(s(t, "id")).append(':').append(b64(s(t, "text"), "GB2312")).append(':')
                            .append(s(t, "parent")).append(';');
                }
                return types.toString();
            }
            case "/notice/list":
                return noticeList(q);
            case "/notice/push":
                return push(q);
            case "/notice/otp": {
                JsonObject a = noticeAccount(q), o = new JsonObject();
                o.addProperty("status", a == null ? "1" : "0");
                if (a != null) {
                    o.addProperty("password", Long.toHexString(random.nextLong()));
                    chat.register(s(a, "user"), s(o, "password"));
                }
                return o.toString();
            }
            case "/notice/state": // the app reports an agent's state (with state); without, it shows it
                if (q.containsKey("state")) {
                    states.put(q.get("agentId") + "/" + q.get("serviceId"), q.get("state"));
                }
                return "{\"status\":\"0\",\"state\":\"" + states.getOrDefault(q.get("agentId") + "/" + q.get("serviceId"), "0") + "\"}";
            case "/chat/restart": // drops every chat connection, as a restart of the chat server does
                chat.stop();
                chat.start();
                return "{\"status\":\"0\"}";
        }
        JsonObject a = signedIn(q);
        if (a == null) {
            return "APIResult;01;参数错误;";
        }
        switch (path) {
            case "/api/GetVisitTask": {
                JsonObject o = new JsonObject();
                o.add("FreeColumn", a.get("freeColumns"));
                return ok(o.toString());
            }
            case "/api/GetVisitTaskInfo": {
                JsonObject o = a.getAsJsonObject("provinceAndCity").deepCopy();
                for (JsonElement c : a.getAsJsonArray("freeColumns")) {
                    JsonObject col = c.getAsJsonObject();
                    if (col.get("columnType").getAsString().equals("1")) {
                        o.add(col.get("columnName").getAsString(), col.get("options"));
                    }
                }
                return ok(o.toString());
            }
            case "/api/FunctionSwitch":
                return ok(b64(s(a, "function"), "UTF-8"));
            case "/api/GetRoleInfo":
                return ok(a.get("role").isJsonPrimitive() ? s(a, "role") : a.get("role").toString());
            case "/api/GetCustMenu":
                return ok(a.get("custmenu").toString());
            case "/api/GetTemplate":
            case "/api/GetTemplateInfo":
            case "/api/AddSpareSheet":
            case "/api/DeleteSpareSheet":
                return spare(a, path, q, body);
        }
        return "APIResult;04;没有这个接口;";
    }

    /** 备件表: 字段, 分页的零件 (POST 的 JSON 数组先加进去), 新备件单号, 按 POST 的 id 数组删除零件. */
    static synchronized String spare(JsonObject a, String path, Map<String, String> q, String body) {
        JsonObject tables = a.getAsJsonObject("spareTables");
        if (path.endsWith("DeleteSpareSheet")) {
            Set<String> ids = new HashSet<>();
            for (JsonElement id : JsonParser.parseString(body).getAsJsonArray()) {
                ids.add(id.getAsString());
            }
            JsonObject kept = new JsonObject();
            int gone = 0;
            for (String t : tables.keySet()) {
                JsonArray rows = new JsonArray();
                for (JsonElement r : tables.getAsJsonObject(t).getAsJsonArray("rows")) {
                    if (ids.contains(s(r.getAsJsonObject(), "id"))) {
                        gone++;
                    } else {
                        rows.add(r);
                    }
                }
                kept.add(t, rows);
            }
            if (gone < ids.size()) {
                return "APIResult;03;没有这个零件;";
            }
            for (String t : kept.keySet()) {
                tables.getAsJsonObject(t).add("rows", kept.get(t));
            }
            return ok("");
        }
        JsonObject t = tables.getAsJsonObject(q.get(path.endsWith("AddSpareSheet") ? "tableId" : "tableid"));
        if (t == null) {
            return "APIResult;03;没有这个备件表;";
        }
        if (path.endsWith("AddSpareSheet")) {
            int n = a.get("sheetNo").getAsInt() + 1;
            a.addProperty("sheetNo", n);
            return ok("BJ" + n);
        }
        if (path.endsWith("GetTemplate")) {
            return ok(t.get("fields").toString());
        }
        JsonArray rows = t.getAsJsonArray("rows");
        if (body != null) {
            for (JsonElement r : JsonParser.parseString(body).getAsJsonArray()) {
                int n = a.get("partNo").getAsInt() + 1;
                a.addProperty("partNo", n);
                r.getAsJsonObject().addProperty("id", "P" + n);
                rows.add(r);
            }
        }
        int size = Integer.parseInt(q.get("pageSize"));
        JsonArray page = new JsonArray();
        for (int i = Math.max(Integer.parseInt(q.get("page")) - 1, 0) * size; i < rows.size() && page.size() < size; i++) {
            page.add(rows.get(i));
        }
        return ok(page.toString());
    }

    static String login(Map<String, String> q) throws Exception {
        JsonObject a = account(q.get("UserName"));
        if (a == null || !passPhraseOk(a, q.get("PassPhrase"))) {
            return "APIResult;02;";
        }
        if (a.has("expired") && a.get("expired").getAsBoolean()) {
            return "APIResult;06;";
        }
        String[] f = {s(a, "vendorId"), s(a, "loginName"), s(a, "uid"), b64(s(a, "companyName"), "GBK"),
                b64(s(a, "number"), "UTF-8"), b64(s(a, "realName"), "GBK"), b64(s(a, "phone"), "UTF-8"),
                b64(s(a, "mobile"), "UTF-8"), s(a, "goodScore"), s(a, "midScore"), s(a, "badScore"),
                s(a, "picture"), s(a, "pictureUrl"), s(a, "vipGrade"), s(a, "limitConnect"),
                s(a, "administrator"), s(a, "pattern")};
        return "APIResult;00;" + String.join(";", f) + ";";
    }

    /** Marks the account's notice nrId read: {"status":"0"}, or "1" for a bad account or unknown nrId. */
    static String noticeRead(Map<String, String> q) {
        JsonObject a = noticeAccount(q);
        synchronized (accounts) {
            for (JsonElement n : a == null ? new JsonArray() : a.getAsJsonArray("notices")) {
                if (s(n.getAsJsonObject(), "nrId").equals(q.get("nrId"))) {
                    n.getAsJsonObject().addProperty("read", true);
                    return "{\"status\":\"0\"}";
                }
            }
        }
        return "{\"status\":\"1\"}";
    }

    /** The notice web server's account check: user, pass, agentId and serviceId must all match. */
    static JsonObject noticeAccount(Map<String, String> q) {
        JsonObject a = account(q.get("user"));
        return a != null && s(a, "password").equals(q.get("pass")) && s(a, "vendorId").equals(q.get("agentId"))
                && s(a, "uid").equals(q.get("serviceId")) ? a : null;
    }

    /** Unread ("noread") or all notices posted between start and end (seconds), newest first, one page. */
    static String noticeList(Map<String, String> q) throws Exception {
        JsonObject a = noticeAccount(q), o = new JsonObject();
        List<JsonObject> items = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        synchronized (accounts) {
            for (JsonElement e : a == null ? new JsonArray() : a.getAsJsonArray("notices")) {
                JsonObject n = e.getAsJsonObject();
                long t = f.parse(s(n, "postDatetime")).getTime() / 1000;
                if ((q.get("type").equals("all") || !n.get("read").getAsBoolean())
                        && t >= Long.parseLong(q.get("start")) && t <= Long.parseLong(q.get("end"))) {
                    items.add(n.deepCopy());
                }
            }
        }
        items.sort((x, y) -> s(y, "postDatetime").compareTo(s(x, "postDatetime")));
        int size = Integer.parseInt(q.get("pageSize")), from = (Integer.parseInt(q.get("page")) - 1) * size;
        JsonArray data = new JsonArray();
        items.subList(Math.min(from, items.size()), Math.min(from + size, items.size())).forEach(data::add);
        o.addProperty("status", items.isEmpty() ? "1" : "0");
        o.addProperty("total", items.size());
        o.add("data", data);
        return o.toString();
    }

    /**
     * Pushes a notice as the notice centre does: with ticketId and title it keeps a new unread notice
     * and sends a "ticket" message; with json it sends that JSON as it is. Either from notice_center.
     */
    static synchronized String push(Map<String, String> q) throws Exception {
        JsonObject a = account(q.get("user"));
        String json = q.get("json");
        if (a == null) {
            return "{\"status\":\"1\"}";
        }
        if (json == null) {
            JsonObject n = new JsonObject(), m = new JsonObject();
            synchronized (accounts) {
                n.addProperty("nrId", "n" + (a.getAsJsonArray("notices").size() + 1));
                n.addProperty("ticketId", q.get("ticketId"));
                n.addProperty("title", q.get("title"));
                n.addProperty("postDatetime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                n.addProperty("read", false);
                a.getAsJsonArray("notices").add(n);
            }
            m.addProperty("type", "ticket");
            m.addProperty("id", q.get("ticketId"));
            m.addProperty("cId", s(a, "vendorId"));
            m.addProperty("title", q.get("title"));
            m.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            m.addProperty("ticketSound", 1);
            json = m.toString();
        }
        if (center == null || !center.isAuthenticated()) {
            center = Prosody.login(notice.port, "notice_center", CENTER_PASSWORD, "center");
        }
        center.sendStanza(Prosody.notice(s(a, "user"), json));
        return "{\"status\":\"0\"}";
    }

    /** The account a call names, when its PassPhrase is md5(an issued key + the password). */
    static JsonObject signedIn(Map<String, String> q) throws Exception {
        JsonObject a = account(q.get("UserName"));
        if (a == null || !passPhraseOk(a, q.get("PassPhrase"))) {
            return null;
        }
        String vendor = q.get("VendorID");
        return vendor == null || vendor.equals(s(a, "vendorId")) ? a : null;
    }

    /** The account of a GN client call, named by VendorID and UserID. */
    static JsonObject client(Map<String, String> q) {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "vendorId").equals(q.get("VendorID")) && s(a, "uid").equals(q.get("UserID"))) {
                return a;
            }
        }
        return null;
    }

    /** The portrait at an account's pictureUrl: a small one-colour PNG, last changed at its portraitTime. */
    static void portrait(HttpExchange ex) throws Exception {
        for (JsonElement e : accounts) {
            JsonObject a = e.getAsJsonObject();
            if (s(a, "pictureUrl").equals(ex.getRequestURI().getPath())) {
                BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
                img.setRGB(0, 0, 8, 8, new int[64], 0, 8);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(img, "png", png);
                ex.getResponseHeaders().set("Content-Type", "image/png");
                ex.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME.format(
                        LocalDateTime.parse(s(a, "portraitTime").replace(' ', 'T')).atZone(ZoneId.systemDefault())));
                ex.sendResponseHeaders(200, png.size());
                try (OutputStream out = ex.getResponseBody()) {
                    png.writeTo(out);
                }
                return;
            }
        }
        ex.sendResponseHeaders(404, -1);
        ex.close();
    }

    static JsonObject account(String user) {
        for (JsonElement e : accounts) {
            if (s(e.getAsJsonObject(), "user").equals(user)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static boolean passPhraseOk(JsonObject a, String passPhrase) throws Exception {
        for (String key : keys) {
            if (md5(key + s(a, "password")).equals(passPhrase)) {
                return true;
            }
        }
        return false;
    }

    static String ok(String payload) {
        return "APIResult;00;" + payload + ";";
    }

    static String s(JsonObject o, String name) {
        return o.has(name) ? o.get(name).getAsString() : "";
    }

    static String b64(String text, String charset) throws Exception {
        return Base64.getEncoder().encodeToString(text.getBytes(charset));
    }

    static String md5(String s) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    static Map<String, String> query(String raw) throws Exception {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int i = pair.indexOf('=');
                if (i > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                }
            }
        }
        return q;
    }
}
