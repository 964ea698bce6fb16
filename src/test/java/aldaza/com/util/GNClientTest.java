/*
 * Tests GNClient's login from the web reply, the background loading of problem types, portrait
 * downloads and logoff, in Robolectric against a local HTTP server that is started once for the
 * class. reply builds the semicolon-separated login string field by field. Since problem types
 * arrive asynchronously, each test waits for them before it checks anything that depends on them.
 */
package aldaza.com.util;

import com.example.administrator.bangya.MyApplication;
import com.example.administrator.bangya.Waits;
import com.example.api.APIddress;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;

import javax.imageio.ImageIO;

import stub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GNClientTest {
    /**
     * The portrait time sent in the reply. The client's portrait check compares the local file's
     * last-modified time with it.
     */
    static final String PORTRAIT = "2024-05-01 10:00:00";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureRunning();
    }

    static GNClient client(String userName) {
        GNClient c = new GNClient((MyApplication) RuntimeEnvironment.getApplication());
        c.setUserName(userName);
        return c;
    }

    static String b64(String s) throws Exception {
        // The text fields of the reply are expected as Base64 of GB2312 bytes, so encoding here
        // must match that charset.
        return Base64.getEncoder().encodeToString(s.getBytes("GB2312"));
    }

    /** The web's 15-field reply: ids, Base64 GB2312 profile, scores, portrait time and address, version. */
    static String reply(String vendor, String account, String user, String time, String url) throws Exception {
        return String.join(";", vendor, account, user, b64("示例公司"), b64("A001"), b64("张三"), b64("02088886666"),
                b64("13800000001"), "12", "3", "1", b64(time), b64(url), "3.5", "0");
    }

    /**
     * Counts the entries logged under the "GNWebLog" tag whose message matches exactly.
     */
    static long logged(String msg) {
        return ShadowLog.getLogsForTag("GNWebLog").stream().filter(l -> l.msg.equals(msg)).count();
    }

    @Test
    public void initByWebLogsInAndLoadsProblemTypes() throws Exception {
        final GNClient c = client("zhangsan");
        // Removing the trailing ";0" leaves 14 fields. The client must refuse a reply that short
        // and stay logged out.
        c.InitByWeb(reply("1001", "acme", "2001", "", "").replaceAll(";0$", ""));  // 14 fields
        assertFalse(c.isLogined());
        c.InitByWeb(reply("1001", "acme", "2001", "", ""));
        assertTrue(c.isLogined());
        // For user ID 2001, the expected unique ID is "f00002001".
        assertEquals("1001/acme/2001/f00002001", c.getVendorID() + "/" + c.getCompanyAccount() + "/" + c.getUserID() + "/" + c.getUniqueID());
        assertEquals("示例公司/A001/张三/02088886666/13800000001/12/3/1/3.5", String.join("/", c.getCompanyName(), c.getNumber(),
                c.getRealName(), c.getPhone(), c.getMobile(), c.getGood(), c.getMiddle(), c.getBad(), c.getVersion()));
        // The problem types load after login, so the test waits for both entries before it checks
        // them.
        Waits.until(() -> c.getProblemTypeList().size() == 2);
        assertEquals("[硬件故障, 软件问题]", c.getProblemTypeList().toString());
        assertEquals("{1=[打印机, 网络], 2=[系统升级]}", new java.util.TreeMap<>(c.getProblemSecondTypeMap()).toString());
    }

    @Test
    public void webKeyErrorRetriesOnceThenStops() throws Exception {
        final GNClient c = client("zhangsan");
        c.InitByWeb(reply("1001", "acme", "2001", "", ""));
        Waits.until(() -> c.getProblemTypeList().size() == 2);
        // 换一个客户: 手上的密钥属于前一个客户, 密钥错误后重取一次即成功
        c.Logoff();
        c.InitByWeb(reply("1002", "beta", "2002", "", ""));
        Waits.until(() -> c.getProblemTypeList().toString().equals("[咨询]"));
        assertEquals(0, logged("Problem type PassWord Error:RetryCount=2"));
        // 这个客户的密钥一发出就过期: 重试后再错即停止并记日志
        c.InitByWeb(reply("1003", "gone", "2003", "", ""));
        // When the retry fails as well, the client gives up and logs the message exactly once.
        Waits.until(() -> logged("Problem type PassWord Error:RetryCount=2") == 1);
        // The failed load leaves the earlier list in place.
        assertEquals("[咨询]", c.getProblemTypeList().toString());
    }

    @Test
    public void portraitIsDownloadedWhenMissingOrOlder() throws Exception {
        final GNClient c = client("zhangsan");
        final File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir("zhangsan"), "portrait");
        String url = APIddress.HOST + "/portrait/2001.png";
        c.InitByWeb(reply("1001", "acme", "2001", PORTRAIT, url));
        Waits.until(() -> isPortrait(f));
        // The file is overwritten and given a last-modified time well before the portrait time,
        // which forces another download.
        Files.write(f.toPath(), "old".getBytes());
        f.setLastModified(java.sql.Timestamp.valueOf("2020-01-01 00:00:00").getTime());
        c.InitByWeb(reply("1001", "acme", "2001", PORTRAIT, url));
        Waits.until(() -> isPortrait(f));
        // 本地文件较新: 不下载
        Files.write(f.toPath(), "old".getBytes());
        // Clearing the list means that waiting for two entries proves the third login finished
        // loading.
        c.getProblemTypeList().clear();
        c.InitByWeb(reply("1001", "acme", "2001", PORTRAIT, url));
        Waits.until(() -> c.getProblemTypeList().size() == 2);
        // This gives a download time to finish if one were wrongly started, before the file is
        // checked.
        Thread.sleep(300);
        assertEquals("old", new String(Files.readAllBytes(f.toPath())));
    }

    static boolean isPortrait(File f) {
        try {
            // A missing file, or one that is not an image, makes read return null or throw, and
            // either case counts as false.
            return ImageIO.read(f).getWidth() == 8;
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void logoffClearsIds() throws Exception {
        final GNClient c = client("zhangsan");
        c.InitByWeb(reply("1001", "acme", "2001", "", ""));
        Waits.until(() -> c.getProblemTypeList().size() == 2);
        c.Logoff();
        assertFalse(c.isLogined());
        // All five values are expected to be empty strings, which joined with "/" gives four
        // slashes.
        assertEquals("////", String.join("/", c.getVendorID(), c.getCompanyAccount(), c.getUserID(), c.getUniqueID(), c.getUserName()));
    }
}
