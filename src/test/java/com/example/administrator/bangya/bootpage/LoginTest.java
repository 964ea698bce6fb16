/*
 * Exercises the login screen under Robolectric against StandInServer: the full sign-in that stores
 * account data and opens MainActivity, the error dialogs, saved-account behaviour, the screen's
 * own controls, and Aoutlogin rebuilding state. Helpers create a fresh Login for each attempt,
 * read the text of the newest dialog, and wait for the next started activity while Waits.until
 * pumps the main looper. loginZhangsan is public and static so tests of other screens, such as
 * GetNetWorkTest, can sign in the same way first. Results are read back from SharedPreferences
 * files and from static holders such as LoginMessage, CompanyService and Role_authority, which
 * some tests empty by hand to show where the values come from.
 */
package com.example.administrator.bangya.bootpage;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.aldaza.bangwoba.global.Constant;
import com.example.administrator.bangya.MainActivity;
import com.example.administrator.bangya.R;
import com.example.administrator.bangya.Waits;
import com.example.administrator.bangya.equest_network.CompanyService;
import com.example.modlue.visittask_modlue.visittask.Role_authority;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void server() throws Exception {
        // @BeforeClass runs once for the class, so one server start serves every test in it.
        StandInServer.ensureRunning();
    }

    static SharedPreferences prefs(String name) {
        // Robolectric gives each test a fresh application, so these files start empty unless the
        // test itself writes them.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static Login typeAndLogin(String user, String pwd) {
        // Each call builds and resumes a new Login, so every attempt starts from the screen's
        // initial state.
        Login login = Robolectric.setupActivity(Login.class);
        ((EditText) login.findViewById(R.id.inportaccount)).setText(user);
        ((EditText) login.findViewById(R.id.inportpassword)).setText(pwd);
        // Callers that expect a server answer wait for it afterwards; the empty-field checks read
        // the dialog right away.
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null while no dialog has been shown; otherwise the text of its text2 view, where the
        // tests find the login screen's messages.
        return d == null ? null : ((TextView) d.findViewById(R.id.text2)).getText().toString();
    }

    static Intent waitForNextActivity(final Login login) throws Exception {
        // peek leaves the intent queued and get then removes it, so a later call waits for the
        // next start instead of reusing this one.
        Waits.until(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Signs in "zhangsan" through the login screen, as the other screens' tests need. */
    public static void loginZhangsan() throws Exception {
        // Repeated here because callers in other classes, GetNetWorkTest among them, do not start
        // the server in their own setup.
        StandInServer.ensureRunning();
        assertEquals(MainActivity.class.getName(),
                waitForNextActivity(typeAndLogin("zhangsan", "123456")).getComponent().getClassName());
    }

    @Test
    public void loginRunsTheWholeChainAndOpensMain() throws Exception {
        loginZhangsan();
        assertEquals("zhangsan", prefs("userInfo").getString("userName", ""));
        assertEquals("1001", prefs("userInfo").getString("agentId", ""));
        assertEquals("2001", prefs("userInfo").getString("serviceId", ""));
        // The raw sign-in reply is saved semicolon-separated, opening with result code 00 and the
        // same agent and service ids checked above.
        assertTrue(prefs("userInfo").getString("loginapi", "").startsWith("APIResult;00;1001;acme;2001;"));
        assertTrue(prefs("logininfo").getString("custmenu", "").contains("workorder"));
        assertTrue(prefs("TheDoor").getString("value", "").contains("广州"));
        assertEquals("zhangsan", prefs("userpwd").getString("user", ""));
        LoginMessage m = LoginMessage.getInstance();
        assertEquals("示例公司", m.company_name);
        assertEquals("张三", m.real_name);
        assertEquals("A001", m.number);
        assertEquals("1", m.administrator);
        // customfields maps a field name to its option map, so this reads option 2 of col_level.
        assertEquals("重要", CompanyService.customfields.get("col_level").get("2"));
        assertTrue(CompanyService.function.contains("workorder"));
        assertEquals("0", Role_authority.getInstance().lookGroup);
        // The typed credentials are also kept in Constant, which ImManagerTest.loginApp overwrites
        // to change what the XMPP step sees.
        assertEquals("zhangsan", Constant.USER_NAME);
        assertEquals("123456", Constant.PASS_WORD);
    }

    @Test
    public void failuresShowTheirMessage() throws Exception {
        // Every attempt opens a new screen while dialogText reads only the latest dialog, so each
        // message has to be awaited before the next attempt.
        typeAndLogin("zhangsan", "wrong");
        Waits.until(() -> "账号或密码错误".equals(dialogText()));
        typeAndLogin("wangwu", "old123");
        Waits.until(() -> "账号已过期".equals(dialogText()));
        // Empty fields are reported as soon as the click returns, so no wait is needed.
        typeAndLogin("", "x");
        assertEquals("账号不能为空...", dialogText());
        typeAndLogin("zhangsan", "");
        assertEquals("密码不能为空...", dialogText());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without an active network the error is likewise shown straight after the click.
        shadowOf(cm).setActiveNetworkInfo(null);
        typeAndLogin("zhangsan", "123456");
        assertEquals("网络异常", dialogText());
    }

    @Test
    public void savedAccountLogsInByItselfOtherwiseFieldsAreFilled() throws Exception {
        // A saved user name and password make a newly created login screen sign in by itself;
        // company id 1002 shows it was the second account that signed in.
        prefs("userInfo").edit().putString("userName", "lisi").putString("password", "abc123").commit();
        assertEquals(MainActivity.class.getName(),
                waitForNextActivity(Robolectric.setupActivity(Login.class)).getComponent().getClassName());
        assertEquals("1002", LoginMessage.getInstance().companyid);

        // With the fast-login flag and a user and password in userpwd, the screen only fills its
        // fields and does not sign in, even though userInfo still holds the saved account from
        // above.
        prefs("userInfo").edit().putString("isfastlogin", "yes").commit();
        prefs("userpwd").edit().putString("user", "zhangsan").putString("pwd", "123456").commit();
        Login login = Robolectric.setupActivity(Login.class);
        assertEquals("zhangsan", ((EditText) login.findViewById(R.id.inportaccount)).getText().toString());
        assertEquals("123456", ((EditText) login.findViewById(R.id.inportpassword)).getText().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void passwordToggleClearIconAndFastExperience() {
        Login login = Robolectric.setupActivity(Login.class);
        EditText user = login.findViewById(R.id.inportaccount);
        EditText pwd = login.findViewById(R.id.inportpassword);
        CheckBox look = login.findViewById(R.id.lookpass);
        View delete = login.findViewById(R.id.delete);
        // Unchecked leaves the password readable; checked applies PasswordTransformationMethod.
        look.setChecked(false);
        assertTrue(!(pwd.getTransformationMethod() instanceof PasswordTransformationMethod));
        look.setChecked(true);
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        user.setText("a");
        pwd.setText("b");
        // The clear icon shows once the fields hold text; one click empties both fields and hides
        // it again.
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertEquals("", user.getText().toString());
        assertEquals("", pwd.getText().toString());
        assertEquals(View.GONE, delete.getVisibility());
        // The start is recorded synchronously on click, so the next activity is read without
        // waiting.
        login.findViewById(R.id.fast_experience).performClick();
        assertEquals(Main6Activity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aoutloginRestoresWhatALoginSaved() throws Exception {
        loginZhangsan();
        // The holders are emptied so that the values read after set() can only have been restored
        // by Aoutlogin.
        LoginMessage.single = null;
        CompanyService.function = null;
        Role_authority.getInstance().wholeInfo = null;
        new Aoutlogin().set();
        assertEquals("示例公司", LoginMessage.getInstance().company_name);
        assertEquals("2001", LoginMessage.getInstance().uid);
        assertNotNull(CompanyService.function);
        assertEquals("1", Role_authority.getInstance().wholeInfo);

        String saved = prefs("userInfo").getString("loginapi", "");
        // The regex blanks the last two semicolon-ended fields of the saved reply, e.g. abc;1;x;
        // becomes abc;;;, after which the restored administrator is the empty string rather than a
        // stale value.
        prefs("userInfo").edit().putString("loginapi", saved.replaceAll("[^;]*;[^;]*;$", ";;")).commit();
        new Aoutlogin().set();
        assertEquals("", LoginMessage.getInstance().administrator);
        prefs("userInfo").edit().clear().commit();
        LoginMessage.single = null;
        // With no saved data at all, set() leaves the company id null instead of throwing.
        new Aoutlogin().set();
        assertNull(LoginMessage.getInstance().companyid);
    }
}
