/*
 * Calls GetNetWork's request methods directly after a full sign-in, each on a thread of its own,
 * and checks both the returned strings and the shared state they fill in LoginMessage,
 * CompanyService, Role_authority and saved preferences. Success is the string "true", while
 * failure comes back as an empty string, the server's result code, the raw reply or "flase",
 * depending on the method and the case. Two tests repoint the static APIddress.GONGDAN and
 * APIddress.APIBASEURL, once at a dead port to show saved copies are used and once at a small
 * local HttpServer whose reply the test sets, and restore both in finally so later tests see the
 * real server again.
 */
package com.example.administrator.bangya.request_network;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.administrator.bangya.bootpage.LoginMessage;
import com.example.administrator.bangya.bootpage.LoginTest;
import com.example.administrator.bangya.equest_network.CompanyService;
import com.example.administrator.bangya.utils.DES;
import com.example.administrator.bangya.utils.RequsetManagerApp;
import com.example.api.APIddress;
import com.example.modlue.visittask_modlue.visittask.Role_authority;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GetNetWorkTest {
    final GetNetWork net = new GetNetWork();

    @Before
    public void signIn() throws Exception {
        // Every test starts signed in, so preferences and holders already hold what a full sign-in
        // leaves, which withoutServerTheSavedCopiesAreUsed relies on.
        LoginTest.loginZhangsan();
    }

    /** Runs the call on a thread of its own, as the screens do, and waits for it. */
    static <T> T bg(Callable<T> job) throws Exception {
        // The FutureTask carries back either the result or the thrown exception; get blocks the
        // test thread until the worker ends and rethrows a failure wrapped in ExecutionException.
        FutureTask<T> f = new FutureTask<>(job);
        new Thread(f).start();
        return f.get();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void loginFillsLoginMessageOrGivesTheServersCode() throws Exception {
        // Emptying the holder shows that login itself refills LoginMessage, not the earlier
        // sign-in.
        LoginMessage.single = null;
        assertEquals("true", bg(() -> net.login("zhangsan")));
        assertEquals("张三", LoginMessage.getInstance().real_name);
        assertEquals("2001", LoginMessage.getInstance().uid);
        // A refused login returns the server's result code as it is, here 02 for the second
        // account.
        assertEquals("02", bg(() -> net.login("lisi")));
        // The second semicolon field of the passphrase reply, followed by the third account's
        // password, is hashed into APIddress.PASSPHRASEMA before that account logs in; with this
        // value set, its login returns 06.
        String key = bg(() -> RequsetManagerApp.getInstance().get(APIddress.PASSPHRASE)).split(";")[1];
        APIddress.PASSPHRASEMA = DES.md5(key + "old123");
        assertEquals("06", bg(() -> net.login("wangwu")));
    }

    @Test
    public void functionRoleAndMenuComeFromTheServer() throws Exception {
        // Saved copies and holders are cleared together, so the checks below can only pass on data
        // fetched from the server.
        prefs("userInfo").edit().clear().commit();
        prefs("logininfo").edit().clear().commit();
        CompanyService.function = null;
        Role_authority.getInstance().wholeInfo = null;
        assertEquals("true", bg(() -> net.getFunction()));
        assertEquals("true", bg(() -> net.getGetRoleInfo()));
        assertEquals("true", bg(() -> net.getGetCustMenu()));
        assertTrue(CompanyService.function.contains("visit"));
        assertEquals("1", Role_authority.getInstance().wholeInfo);
        assertTrue(prefs("logininfo").getString("custmenu", "").contains("workorder"));
    }

    @Test
    public void withoutServerTheSavedCopiesAreUsed() throws Exception {
        // Both base URLs are static and shared by every test, so they are saved here and put back
        // in finally even when an assertion fails.
        String gongdan = APIddress.GONGDAN, base = APIddress.APIBASEURL;
        // Loopback port 1 is an address where no server is expected, so requests to these URLs
        // cannot connect.
        APIddress.GONGDAN = "http://127.0.0.1:1/gongdan";
        APIddress.APIBASEURL = "http://127.0.0.1:1/api";
        try {
            LoginMessage.single = null;
            CompanyService.function = null;
            Role_authority.getInstance().addCustomer = null;
            // Even with no server each call returns "true", and the company name and role value
            // show the data came from what signIn saved.
            assertEquals("true", bg(() -> net.login("zhangsan")));
            assertEquals("示例公司", LoginMessage.getInstance().company_name);
            assertEquals("true", bg(() -> net.getFunction()));
            assertTrue(CompanyService.function.contains("workorder"));
            assertEquals("true", bg(() -> net.getGetRoleInfo()));
            assertEquals("1", Role_authority.getInstance().addCustomer);
            assertEquals("true", bg(() -> net.getGetCustMenu()));
            assertTrue(prefs("logininfo").getString("custmenu", "").contains("workorder"));

            // Once the userInfo copy is cleared there is nothing to fall back on, and these three
            // calls report failure as an empty string.
            prefs("userInfo").edit().clear().commit();
            assertEquals("", bg(() -> net.login("zhangsan")));
            assertEquals("", bg(() -> net.getFunction()));
            assertEquals("", bg(() -> net.getGetRoleInfo()));
        } finally {
            APIddress.GONGDAN = gongdan;
            APIddress.APIBASEURL = base;
        }
    }

    @Test
    public void bareFailureCodesFailAndEmptyLastFieldsAreRead() throws Exception {
        // A one-element array lets the handler lambda read a reply the test changes later; every
        // path gets whatever it currently holds.
        final String[] reply = {"APIResult;01;"};
        // Port 0 lets the system pick a free port, read back through getAddress below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            byte[] body = reply[0].getBytes("UTF-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String gongdan = APIddress.GONGDAN, base = APIddress.APIBASEURL;
        // Both base URLs point at this one server, so every call in the test gets the reply held
        // in reply[0].
        APIddress.GONGDAN = APIddress.APIBASEURL = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // A bare failure code with nothing after it makes login return an empty string, unlike
            // the 02 and 06 cases where the code itself comes back.
            assertEquals("", bg(() -> net.login("zhangsan")));
            // The same bare failure reply still yields "true" from these three calls.
            assertEquals("true", bg(() -> net.getFunction()));
            assertEquals("true", bg(() -> net.getGetRoleInfo()));
            assertEquals("true", bg(() -> net.getGetCustMenu()));
            assertTrue(bg(() -> net.getTemplateifo("R1", "T1", "C1", "1", "s", 1, 10)).isEmpty());
            // addSpareSheet hands back the raw reply unchanged, while deltetSpare reports failure
            // as the string "flase" spelled this way, which callers must compare exactly.
            assertEquals("APIResult;01;", bg(() -> net.addSpareSheet("9001", "T1", "C1")));
            assertEquals("flase", bg(() -> net.deltetSpare("[\"P1\"]")));

            // A success reply with empty trailing fields; the administrator value set just before
            // must be replaced by the empty field, not kept.
            reply[0] = "APIResult;00;1004;delta;2004;;;;;;0;0;0;0;;0;1;;;";
            LoginMessage.getInstance().administrator = "1";
            assertEquals("true", bg(() -> net.login("zhaoliu")));
            assertEquals("", LoginMessage.getInstance().administrator);
        } finally {
            APIddress.GONGDAN = gongdan;
            APIddress.APIBASEURL = base;
            server.stop(0);
        }
    }

    @Test
    public void templateFieldsRowsAndAnAddedPart() throws Exception {
        // getTemplate gives one map per form field with every value as a string; these fields
        // cover twelve distinct column types, and the fourth field's options value holds an option
        // list as text.
        List<Map<String, String>> fields = bg(() -> net.getTemplate("R1", "T1", "C1", "1"));
        HashSet<String> types = new HashSet<>();
        for (Map<String, String> f : fields) {
            types.add(f.get("columnType"));
        }
        assertEquals(12, types.size());
        assertTrue(types.contains("评星") && types.contains("下拉列表"));
        assertTrue(fields.get(3).get("options").contains("五金"));

        // With 2 and 1 as the last two arguments exactly one row comes back, while 1 and 100 are
        // used below to fetch the whole list.
        List<Map<String, String>> rows = bg(() -> net.getTemplateifo("R1", "T1", "C1", "1", "s", 2, 1));
        assertEquals(1, rows.size());
        assertEquals("螺丝", rows.get(0).get("name"));

        // addTemplateifo returns the refreshed list, whose last entry is the part just added.
        List<Map<String, String>> after = bg(() -> new GetNetWork().addTemplateifo("R1", "T1", "C1", "1", "s", 1, 100,
                "[{\"name\":\"继电器\",\"count\":\"3\"}]"));
        assertEquals("继电器", after.get(after.size() - 1).get("name"));
    }

    @Test
    public void spareSheetNumberAndDeletingParts() throws Exception {
        // Each call draws a new sheet number, BJ followed by digits, so two calls in a row must
        // differ.
        String sheet = bg(() -> net.addSpareSheet("9001", "T1", "C1"));
        assertTrue(sheet, sheet.matches("APIResult;00;BJ\\d+;"));
        assertFalse(sheet.equals(bg(() -> net.addSpareSheet("9001", "T1", "C1"))));

        List<Map<String, String>> rows = bg(() -> net.addTemplateifo("R1", "T1", "C1", "1", "s", 1, 100, "[{\"name\":\"保险丝\"}]"));
        // The id the server gave the new part is read from the refreshed list and used to delete
        // it.
        final String id = rows.get(rows.size() - 1).get("id");
        assertEquals("true", bg(() -> net.deltetSpare("[\"" + id + "\"]")));
        for (Map<String, String> r : bg(() -> new GetNetWork().getTemplateifo("R1", "T1", "C1", "1", "s", 1, 100))) {
            assertFalse(id.equals(r.get("id")));
        }
        // Deleting the same id a second time fails, so deltetSpare reports whether a part was
        // removed, not only that the request went through.
        assertEquals("flase", bg(() -> net.deltetSpare("[\"" + id + "\"]")));
    }
}
