/*
 * Runs the login screen: it fills the account and password fields from saved preferences and
 * either waits for the user or logs in automatically. Login is a chain of GET requests, each
 * started from the previous one's callback: fetch a random key, log in with an MD5 pass phrase,
 * then load visit tasks, region and custom-field data, function switches, role permissions and a
 * customer menu, and finally open MainActivity. Results go into several SharedPreferences files,
 * the LoginMessage singleton and static fields on Constant, APIddress, CompanyService and
 * Role_authority. One dialog shows progress and errors for the whole chain.
 */
package com.example.administrator.bangya.bootpage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.administrator.bangya.MainActivity;
import com.example.administrator.bangya.MyApplication;
import com.example.administrator.bangya.R;
import com.example.administrator.bangya.database.ServiceData;
import com.example.administrator.bangya.equest_network.CompanyService;
import com.example.administrator.bangya.equest_network.Custom_fields;
import com.example.administrator.bangya.utils.ActivityColleror;
import com.example.administrator.bangya.utils.BASE64;
import com.example.administrator.bangya.utils.DES;
import com.example.administrator.bangya.utils.JsonTools;
import com.example.administrator.bangya.utils.JsonUtil;
import com.example.administrator.bangya.utils.MyVolley;
import com.example.administrator.bangya.utils.MyVolleyutils;
import com.example.administrator.bangya.utils.StatusBarUtil;
import com.example.administrator.bangya.utils.Utils;
import com.example.api.APIddress;
import com.example.modlue.visittask_modlue.visittask.Role_authority;
import com.example.modlue.visittask_modlue.visittask.company_issue_serviceben.ProvinceAndCity;
import com.aldaza.bangwoba.global.Constant;
import com.aldaza.bangwoba.global.Variable;
import com.umeng.analytics.MobclickAgent;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Owns a single status dialog whose child views are replaced each time tintDialog runs, so fail
 * always writes into the most recent dialog.
 */
public class Login extends AppCompatActivity{
    /**
     * The two input fields are read again inside the network callbacks, so a manual login uses
     * whatever text they hold when the key reply arrives.
     */
    private EditText username, password;
    private  CheckBox lookpass;
    private TextView log_but;
    private ImageView delete;
    private View  queding;
    private  AlertDialog dialog;
    private ImageView digimage;
    private  ProgressBar digpro;
    private TextView t2;
    /**
     * MD5 of the server key followed by the password, rebuilt on every login and reused by each
     * later request through APIddress.PASSPHRASEMA.
     */
    String passPhrase = "";
    /**
     * URL-encoded account name sent as UserName; after a successful login it becomes
     * LoginMessage.username for all follow-up requests.
     */
    String encodedName="";
    /**
     * Fetches the random key; a new instance is created on each login call.
     */
    MyVolley m_myvolley ;// 密钥的请求
    /**
     * Sends the login request once the key has arrived; recreated on each login call.
     */
    MyVolleyutils myVolleyutils ;// 登录的请求
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status-bar helpers run before setContentView, and init must follow setContentView
        // because it looks up views from the layout.
        super.onCreate(savedInstanceState);
        StatusBarUtil.transparencyBar(this);//设置透明状态栏
        StatusBarUtil.StatusBarLightMode(this);
        setContentView(R.layout.activity_login);
        ActivityColleror.addlogin(this);
        // On a newly created LoginMessage, username is still null at this point, because no login
        // has filled it yet.
        ServiceData.initializeInstance(this,LoginMessage.getInstance().username);
        init();
        nameset();
    }
    /**
     * Keeps the clear button in step with the account field: visible while it holds text, gone
     * when it is empty.
     */
    private  void nameset(){
        username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.print("");
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (username.length() != 0) {
                    delete.setVisibility(View.VISIBLE);
                } else {
                    delete.setVisibility(View.GONE);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
                System.out.print("");
            }
        });
    }
    /**
     * Wires the views and listeners, then picks between waiting for the user and logging in at
     * once from stored credentials.
     */
    private void init(){
        delete = findViewById(R.id.delete);
        log_but = findViewById(R.id.login_btn);
        username = findViewById(R.id.inportaccount);
        password = findViewById(R.id.inportpassword);
        lookpass = findViewById(R.id.lookpass);
        lookpass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // A checked box masks the password and an unchecked box shows it in plain text.
                if(isChecked){
                    password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
            }
        });
        TextView fast_experience = findViewById(R.id.fast_experience);
        fast_experience.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens Main6Activity without any login and does not finish this screen.
                Intent intent = new Intent(Login.this, Main6Activity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.enter_in, R.anim.enter_out);
            }
        });
        delete.setOnClickListener(onClick);
        log_but.setOnClickListener(onClick);
        // The "userInfo" file holds the credentials saved after the last successful manual login,
        // plus the isfastlogin flag.
        SharedPreferences userInfo_ISlogin = this.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        String userName = userInfo_ISlogin.getString("userName", "");
        String uppassword = userInfo_ISlogin.getString("password", "");
        String isfastlogin = userInfo_ISlogin.getString("isfastlogin", "");
        // Auto-login is skipped when isfastlogin is "yes" or when either saved value is empty. In
        // that case the fields are filled from the "userpwd" file, which keeps the last values
        // typed, whether or not that login worked.
        if(isfastlogin.equals("yes")||userName.equals("")||uppassword.equals("")) {
            SharedPreferences userInfo_un_pwd = this.getSharedPreferences("userpwd", Context.MODE_PRIVATE);
            String user = userInfo_un_pwd.getString("user","");
            String pwd = userInfo_un_pwd.getString("pwd","");
            if (!user.equals("")) {
                username.setText(user);
                delete.setVisibility(View.VISIBLE);
            }else {
                delete.setVisibility(View.GONE);
            }
            if (!pwd.equals("")) {
                password.setText(pwd);
            }
        }else {
            // Both saved values are present and isfastlogin is not "yes", so login starts right
            // away with type 1, which reads credentials from preferences rather than from the
            // fields.
            password.setText(uppassword);
            username.setText(userName);
            login(1);
        }
    }
    /**
     * Shared by the clear button and the login button, told apart by view id.
     */
    View.OnClickListener onClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Clearing empties the password as well as the account.
            if (delete.getId() == v.getId()) {
                username.setText("");
                password.setText("");
            } else{
                String us_name =  username.getText().toString();
                String us_pwd = password.getText().toString();
                // The account is checked before the password, so when both are empty only the
                // account message is shown. Both messages close themselves after one second.
                if (us_name.equals("")){
                    tintDialog("账号不能为空...",false);
                }else {
                    if (us_pwd.equals("")){
                        tintDialog("密码不能为空...",false);
                    }else {
                        // The typed values are saved before the request goes out, so they refill
                        // the fields next time even if login fails.
                        SharedPreferences userInfo_un_per = getSharedPreferences("userpwd", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor= userInfo_un_per.edit();
                        editor.putString("user",us_name);
                        editor.putString("pwd",us_pwd);
                        editor.commit();
                        login(2);
                    }
                }
            }
        }
    };
    /**
     * loginType 2 takes credentials from the input fields and saves them on success; any other
     * value, here 1, takes them from the "userInfo" preferences. The key request's callback starts
     * the login request, and each later callback starts the next request, so the steps always run
     * in this order.
     */
    private  void login(final int loginType){
        // The loading dialog must exist before any fail call, because fail writes into its views.
        tintDialog("登录中...",true);
        if(!Utils.getNetworkState(this)){
            fail("网络异常");
            return;
        }
        // Both request objects are created before the key callback is set, because that callback
        // calls myVolleyutils.requestGet.
        myVolleyutils = new MyVolleyutils();
        m_myvolley = new MyVolley(APIddress.PASSPHRASE);
        m_myvolley.setM_ReturnShuJu(new MyVolley.ReturnShuJu() {
            public void shuju(String shuju) {
                System.out.println("调用bianba");
                // A null, empty or "100" reply is treated as a network failure.
                if(shuju==null||shuju.equals("100")||shuju.equals("")){
                    fail("网络异常");
                }else {
                    // Only the text after the last "APIResult;" marker is kept and the marker is
                    // put back in front. For example, "xyzAPIResult;abc;" becomes
                    // "APIResult;abc;". A reply with no marker is kept whole, with the marker
                    // added.
                    String[] re = shuju.split("APIResult;");
                    String Result = "APIResult;" + re[re.length - 1];// 密钥
                    SharedPreferences login_jiaoyan = getSharedPreferences("userInfo", MODE_PRIVATE);
                    // Drops the 10-character "APIResult;" prefix and the last character, so
                    // "APIResult;abc;" yields "abc". This key is also stored as "random".
                    String af_jiami = Result.substring(10, Result.length() - 1);
                    SharedPreferences.Editor editor = login_jiaoyan.edit();
                    editor.putString("random", af_jiami);
                    editor.commit();
                    if (loginType==2){
                        // The pass phrase is the MD5 of the key followed by the raw password, so
                        // it changes with every key fetched.
                        passPhrase = DES.md5(af_jiami + password.getText().toString());// MD5加密
                        encodedName = URLEncoder.encode(username.getText().toString().trim());
                        Constant.PASS_WORD = password.getText().toString();
                        Constant.USER_NAME = encodedName;
                    }else {
                        // The stored userName is used as is for Constant.USER_NAME and is
                        // URL-encoded only for encodedName, while type 2 stores the encoded name
                        // in Constant.USER_NAME.
                        String name = login_jiaoyan.getString("userName","");
                        String pass = login_jiaoyan.getString("password","");
                        Constant.PASS_WORD = pass;
                        Constant.USER_NAME = name;
                        passPhrase = DES.md5(af_jiami + pass);
                        encodedName = URLEncoder.encode(name);
                    }
                    // Written to a static field so every later request in the chain reads the same
                    // pass phrase; it is also saved as "passhrase" in "logininfo".
                    APIddress.PASSPHRASEMA = passPhrase;
                    SharedPreferences re_login = MyApplication.getContext().getSharedPreferences("logininfo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor login_info1 = re_login.edit();
                    login_info1.putString("passhrase", passPhrase);
                    login_info1.commit();
                    String DeviceToken = MyApplication.deviceToken;
                    // The query string carries the encoded name, the pass phrase, the push device
                    // token and the device brand, model and OS release.
                    String DataInfo = APIddress.GONGDAN + APIddress.LOGINGET1 + "mobileState=1" + "&UserName=" + encodedName + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&deviceToken=" + DeviceToken + "&deviceType="+"android"+"&phone_brand="+Build.BRAND+"&model="+Build.MODEL+"&release="+Build.VERSION.RELEASE;
                    myVolleyutils.requestGet(DataInfo);
                }
            }
        });
        // Handles the login reply. Field 1 of the ';'-separated reply is the status code. On "00",
        // later fields fill LoginMessage, and other codes lead to fixed or server-given error
        // messages.
        myVolleyutils.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
            public void shuju(String reply) {
                System.out.println("调用登录");
                if(reply==null||reply.equals("100")||reply.equals("")){
                    fail("网络异常");
                }else {
                    // Same marker trimming as for the key reply.
                    String[] re1 = reply.split("APIResult;");
                    String loginReply = "APIResult;" + re1[re1.length - 1];
                    // The limit of -1 keeps trailing empty fields. For example, "APIResult;00;a;;"
                    // splits into 5 parts, not 3, so the fixed indexes up to 17 count empty values
                    // too.
                    String fields[] = loginReply.split("\\;", -1);
                    if (fields[1].equals("00")) {
                        SharedPreferences user = getSharedPreferences("userInfo", MODE_PRIVATE);
                        SharedPreferences.Editor userInfo = user.edit();
                        // Credentials are saved only for a manual login, and isfastlogin is reset
                        // to "" so the next launch logs in automatically.
                        if (loginType==2){
                            userInfo.putString("userName", username.getText().toString().trim());
                            userInfo.putString("password", password.getText().toString());
                            userInfo.putString("isfastlogin", "");
                        }
                        // Fields 2 to 17 fill the process-wide LoginMessage in a fixed order; a
                        // reply with fewer fields throws ArrayIndexOutOfBoundsException.
                        LoginMessage mLoginMessage = LoginMessage.getInstance();
                        mLoginMessage.companyid = fields[2];
                        mLoginMessage.company_login_name = fields[3];
                        mLoginMessage.uid = fields[4];
                        userInfo.putString("agentId",mLoginMessage.companyid);
                        userInfo.putString("serviceId",mLoginMessage.uid);
                        Constant.AGENT_ID = mLoginMessage.companyid;
                        Constant.SERVICE_ID = mLoginMessage.uid;
                        // Company name and real name are Base64 text in GBK. A decoding error is
                        // only printed and leaves the earlier value in place.
                        try {
                            mLoginMessage.company_name = BASE64.base64Decode(fields[5], "GBK");
                            mLoginMessage.real_name = BASE64.base64Decode(fields[7], "GBK");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The work-order number, phone and mobile use the one-argument Base64
                        // decode, and these calls are outside the try block.
                        mLoginMessage.number = BASE64.base64Decode(fields[6]);
                        System.out.println("m_LoginMessage "+mLoginMessage.number);
                        userInfo.putString("workorder", mLoginMessage.number);
                        // The raw login reply and the ids are committed here, before the follow-up
                        // requests, so they are kept even if a later step fails.
                        userInfo.putString("loginapi", reply);
                        userInfo.commit();
                        mLoginMessage.phone_num = BASE64.base64Decode(fields[8]);
                        mLoginMessage.moible = BASE64.base64Decode(fields[9]);
                        mLoginMessage.good_score = fields[10];
                        mLoginMessage.mid_score = fields[11];
                        mLoginMessage.bad_score = fields[12];
                        mLoginMessage.picture = fields[13];
                        mLoginMessage.picture_url = fields[14];
                        mLoginMessage.vip_grade = fields[15];
                        mLoginMessage.limit_connect = fields[16];
                        mLoginMessage.administrator = fields[17];
                        // The URL-encoded name, not the typed one, is what every follow-up request
                        // sends as UserName.
                        mLoginMessage.username = encodedName;
                        // The VendorID, PassPhrase, UserName and SupportID parameters repeat in
                        // each follow-up URL, taken from LoginMessage and APIddress.PASSPHRASEMA.
                        String url = APIddress.APIBASEURL + APIddress.GETVISISTASK + "VendorID=" + mLoginMessage.companyid + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&UserName=" + mLoginMessage.username + "&SupportID=" + mLoginMessage.uid;
                        // Custom_fields fetches the visit-task data and reports "-1" on failure;
                        // any other result moves on to the visit-task info request.
                        Custom_fields custom_fields = new Custom_fields(MyApplication.getContext(), url);
                        custom_fields.setRequest_custom(new Custom_fields.Request_custom() {
                            @Override
                            public void request(String result) {
                                System.out.println("不知道调用啥");
                                if(result.equals("-1")){
                                    fail("网络异常");
                                    return;
                                }else {
                                    String DataInfo = APIddress.APIBASEURL + APIddress.GETVISITTASKINOF + "VendorID=" + LoginMessage.getInstance().companyid + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&UserName=" + LoginMessage.getInstance().username + "&SupportID=" + LoginMessage.getInstance().uid;
                                    MyVolleyutils myVolleyutilscity = new MyVolleyutils();
                                    // Each follow-up step uses its own new MyVolleyutils instance.
                                    myVolleyutilscity.requestGet(DataInfo);
                                    myVolleyutilscity.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
                                        @Override
                                        public void shuju(String reply) {
                                            System.out.println("不知道调用啥2");
                                            if(reply==null||reply.equals("")||reply.equals("100")){
                                                fail("网络异常");
                                            }else {
                                                // Status "00" here means the payload follows the
                                                // 13-character "APIResult;00;" prefix.
                                                String[] re2 = reply.split("APIResult;");
                                                String Result = "APIResult;" + re2[re2.length - 1];
                                                String fields[] = Result.split("\\;");
                                                if (fields[1].equals("00")) {
                                                    // For example, "APIResult;00;{...};" yields "{...}".
                                                    // The last character is dropped, and the JSON is
                                                    // saved under "value" in the "TheDoor" file.
                                                    String TheDoor = Result.substring(13, Result.length() - 1);
                                                    SharedPreferences TheDoors = MyApplication.getContext().getSharedPreferences("TheDoor", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor TheDoor1 = TheDoors.edit();
                                                    TheDoor1.putString("value", TheDoor);
                                                    TheDoor1.commit();
                                                    // Parses the region data into
                                                    // CompanyService.provinceAndCity.
                                                    CompanyService.provinceAndCity = JsonUtil.parser(TheDoor, ProvinceAndCity.class);
                                                    String column="";
                                                    // For each free column whose columnType is "1", its
                                                    // value map is taken from the same JSON by column
                                                    // name and stored in CompanyService.customfields
                                                    // under that name. A repeated name overwrites the
                                                    // earlier entry.
                                                    for (int i=0;i<CompanyService.allInfo.FreeColumn.size();i++){
                                                        if (CompanyService.allInfo.FreeColumn.get(i).columnType.equals("1")){
                                                            column=CompanyService.allInfo.FreeColumn.get(i).columnName;
                                                            Map<String, String> customfields = JsonTools.getPersons(column,TheDoor);
                                                            CompanyService.customfields.put(CompanyService.allInfo.FreeColumn.get(i).columnName,customfields);
                                                        }
                                                    }
                                                    // Cached order and work data from a previous session
                                                    // are wiped only once this step has succeeded.
                                                    removeSharons();
                                                    SharedPreferences loginInfo = MyApplication.getContext().getSharedPreferences("logininfo", Context.MODE_PRIVATE);
                                                    SharedPreferences.Editor login_info = loginInfo.edit();
                                                    // The login reply, with its marker restored, is
                                                    // saved in "logininfo" under "login".
                                                    login_info.putString("login", loginReply);
                                                    login_info.commit();
                                                    // Requests the function switches for the company.
                                                    final String Get_Function = APIddress.APIBASEURL + APIddress.FUNCTIONSWITCH + "UserName=" + LoginMessage.getInstance().username + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&VendorID=" + LoginMessage.getInstance().companyid;
                                                    MyVolleyutils insitefuction = new MyVolleyutils();
                                                    insitefuction.requestGet(Get_Function);
                                                    insitefuction.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
                                                        @Override
                                                        public void shuju(String reply) {
                                                            System.out.println("不知道调用啥4");
                                                            if(reply==null||reply.equals("")||reply.equals("100")){
                                                                fail("网络异常");
                                                            }else {
                                                                String[] re3 = reply.split("APIResult;");
                                                                String Result = "APIResult;" + re3[re3.length - 1];
                                                                String fields[] = Result.split("\\;");
                                                                // Only a "00" reply updates "loginfunc" and
                                                                // CompanyService.function. Any other status still
                                                                // goes on to the role request below.
                                                                if (fields[1].equals("00")) {
                                                                    // Same 13-character prefix cut as above. The payload
                                                                    // is stored raw, and its Base64-decoded form goes to
                                                                    // CompanyService.function.
                                                                    String payload = Result.substring(13, Result.length() - 1);
                                                                    SharedPreferences user = getSharedPreferences("userInfo", MODE_PRIVATE);
                                                                    SharedPreferences.Editor userInfo = user.edit();
                                                                    userInfo.putString("loginfunc", payload);
                                                                    userInfo.commit();
                                                                    CompanyService.function= BASE64.base64Decode(payload);
                                                                }
                                                                // Requests the role and permission data for this
                                                                // support id.
                                                                final String url = APIddress.APIBASEURL + APIddress.GETROLEINFO + "UserName=" + LoginMessage.getInstance().username + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&VendorID=" + LoginMessage.getInstance().companyid + "&sId=" + LoginMessage.getInstance().uid;
                                                                MyVolleyutils roleRequest = new MyVolleyutils();
                                                                roleRequest.requestGet(url);
                                                                roleRequest.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
                                                                    @Override
                                                                    public void shuju(String shuju) {
                                                                        System.out.println("不知道调用啥5");
                                                                        if(shuju==null||shuju.equals("")||shuju.equals("100")){
                                                                            fail("网络异常");
                                                                        }else {
                                                                            String[] re1 = shuju.split("APIResult;");
                                                                            String jurisdiction = "APIResult;" + re1[re1.length - 1];
                                                                            String fields[] = jurisdiction.split("\\;");
                                                                            // A non-"00" status ends the chain with the
                                                                            // parameter-error message.
                                                                            if (fields[1].equals("00")) {
                                                                                String payload = jurisdiction.substring(13, jurisdiction.length() - 1);
                                                                                SharedPreferences user = getSharedPreferences("userInfo", MODE_PRIVATE);
                                                                                SharedPreferences.Editor userInfo = user.edit();
                                                                                userInfo.putString("logincet", payload);
                                                                                userInfo.commit();
                                                                                Role_authority m_role = Role_authority.getInstance();
                                                                                // A payload containing "role" sets role to "1", and
                                                                                // then admin to "1" when it also contains "admin" or
                                                                                // "primary-user". Otherwise role goes back to "0". A
                                                                                // payload without "role" is read as JSON instead.
                                                                                boolean isexist  =payload.contains("role");
                                                                                if (isexist){
                                                                                    m_role.role = "1";
                                                                                    boolean isAdmin  =payload.contains("admin")||payload.contains("primary-user");
                                                                                    if (isAdmin){
                                                                                        m_role.admin = "1";
                                                                                    }else {
                                                                                        m_role.role = "0";
                                                                                    }
                                                                                }else {
                                                                                    try {
                                                                                        // Reads seven fixed permission keys. A missing key
                                                                                        // or bad JSON throws JSONException, which is only
                                                                                        // printed, and the keys read before it stay set.
                                                                                        JSONObject permissions = new JSONObject(payload);
                                                                                        m_role.wholeInfo = permissions.get("01030201").toString();// 基本信息
                                                                                        m_role.addCustomer = permissions.get("01030202").toString();//新客
                                                                                        m_role.lookApwesonInfo = permissions.get("01030501").toString();//查看联系人
                                                                                        m_role.lookGroup = permissions.get("01030401").toString();//查看小组
                                                                                        m_role.editWholeInfo = permissions.get("01030205").toString();//全部编辑
                                                                                        m_role.editAperson = permissions.get("01030502").toString();//编辑联系人
                                                                                        m_role.editGroup = permissions.get("01030402").toString();//编辑小组
                                                                                    } catch (JSONException e) {
                                                                                        e.printStackTrace();
                                                                                    }
                                                                                }
                                                                                // Fetches the customer menu. This last step opens
                                                                                // MainActivity whatever the reply.
                                                                                MyVolleyutils getcuts = new MyVolleyutils();
                                                                                getcuts.requestGet(APIddress.APIBASEURL + APIddress.GETCUTS + "UserName=" + LoginMessage.getInstance().username + "&PassPhrase=" + APIddress.PASSPHRASEMA + "&VendorID=" + LoginMessage.getInstance().companyid + "&sId=" + LoginMessage.getInstance().uid);
                                                                                getcuts.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
                                                                                    @Override
                                                                                    public void shuju(String shuju) {
                                                                                        System.out.println("不知道调用啥6");
                                                                                        // A network failure here is ignored and the app
                                                                                        // still moves on.
                                                                                        if (shuju == null || shuju.equals("") || shuju.equals("100")) {
                                                                                            //网络异常
                                                                                        } else {
                                                                                            String[] re1 = shuju.split("APIResult;");
                                                                                            String jurisdiction = "APIResult;" + re1[re1.length - 1];
                                                                                            String fields[] = jurisdiction.split("\\;");
                                                                                            // Only a "00" reply saves the payload, again after
                                                                                            // the 13-character prefix, as "custmenu" in
                                                                                            // "logininfo".
                                                                                            if (fields[1].equals("00")) {
                                                                                                String payload = jurisdiction.substring(13, jurisdiction.length() - 1);
                                                                                                SharedPreferences user = getSharedPreferences("logininfo", MODE_PRIVATE);
                                                                                                SharedPreferences.Editor userInfo = user.edit();
                                                                                                userInfo.putString("custmenu", payload);
                                                                                                userInfo.commit();
                                                                                            }
                                                                                        }
                                                                                        // The dialog is dismissed after MainActivity starts,
                                                                                        // ending the loading state.
                                                                                        Utils.start_Activity(Login.this, MainActivity.class);
                                                                                        if (dialog != null) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    }
                                                                                });
                                                                            }else {
                                                                            fail("参数错误");
                                                                            }
                                                                        }
                                                                    }
                                                                });
                                                            }
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else if (fields[1].equals("06")) {
                        // Status "06" and "02" each have a fixed message.
                        fail("账号已过期");
                    }else if (fields[1].equals("02")) {
                        fail("账号或密码错误");
                    }else if (fields.length > 2 && !fields[2].equals("")) {
                        // With any other status, a non-empty field 2 is shown as the error text,
                        // and otherwise a generic server error is shown.
                        fail(fields[2]);
                    }else {
                        fail("服务器错误");
                    }
                }
            }
        });
    }

    /**
     * Each call resets the configuration to defaults, so font scale never follows the system
     * setting.
     */
    @Override
    public Resources getResources() {
        // 禁止app字体大小跟随系统字体大小调节
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();//设置默认
        // updateConfiguration changes the shared Resources object in place before it is returned.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return resources;
    }
    /**
     * Drops the request references and closes any open dialog so it is not left attached to a
     * destroyed window.
     */
    @Override
    protected  void  onDestroy(){
        super.onDestroy();
        m_myvolley = null;
        myVolleyutils = null;
        if(dialog!=null){
            dialog.dismiss();
        }
        // Removes this screen from the list of login activities kept by ActivityColleror.
        ActivityColleror.removelogin(this);
    }
    /**
     * Builds and shows a new dialog on every call and stores it in dialog, replacing the earlier
     * reference without dismissing it. With loading false, it shows the static image instead of
     * the progress bar and closes itself after one second.
     */
    private  void  tintDialog(String message,boolean loading){
        View logins = LayoutInflater.from(this).inflate(R.layout.login_xinxi, null);
        // The dialog is shown before its window is sized, and getWindow is used right after show.
        dialog = new AlertDialog.Builder(this).setView(logins).show();
        final Window window = dialog.getWindow();
        Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高用
        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参值
        // For example, on a 1080-pixel-wide screen the dialog is 486 pixels wide.
        p.width = (int) (d.getWidth() * 0.45); // 宽度设置为屏幕的0.45
        window.setAttributes(p); // 设置生效
        // The user cannot close it by back or by touching outside; only the confirm button, the
        // timed message or code dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_two);
        t2 = logins.findViewById(R.id.text2);
        digimage = logins.findViewById(R.id.imageto);
        digpro = logins.findViewById(R.id.reg_req_code_gif_view);
        queding = logins.findViewById(R.id.queding);
        // The confirm view stays hidden until fail shows it; its click closes the dialog.
        queding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        if(!loading){
            digimage.setVisibility(View.VISIBLE);
            digpro.setVisibility(View.GONE);
            // Message what=1 asks m_handler to close the dialog one second later.
            m_handler.sendEmptyMessageDelayed(1,1000);
        }
        t2.setText(message);
    }
    /**
     * Closes whichever dialog is current when the message arrives, which may be newer than the one
     * that sent it.
     */
    Handler m_handler = new Handler(new Handler.Callback(){
        @Override
        public boolean handleMessage(Message msg) {
            if(dialog!=null){
                if(msg.what==1){
                    dialog.dismiss();
                }
            }
            // Returning false also lets the Handler's own handleMessage run.
            return false;
        }
    });
    /**
     * Turns the current dialog from loading into an error state with a confirm button. It needs
     * tintDialog to have run first, or the view fields are null.
     */
    private  void  fail(String message){
        queding.setVisibility(View.VISIBLE);
        digimage.setVisibility(View.VISIBLE);
        digpro.setVisibility(View.GONE);
        t2.setText(message);
    }
    private void removeSharons() {
        removeShar("count");
        removeShar("dingdan");
        removeShar("workcount");
        removeShar("workhongdan");
        removeShar("WorkOrderList");
        removeShar("workitems");
        removeShar("workinfocount");
    }

    /**
     * Clears every entry of the named preferences file and commits at once.
     */
    private void removeShar(String name) {
        SharedPreferences n = MyApplication.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
        SharedPreferences.Editor nn = n.edit();
        nn.clear();
        nn.commit();
    }
    /**
     * Sets Variable.isFirstLogin on every resume and starts page analytics for the login page.
     */
    @Override
    public void onResume() {
        super.onResume();
        Variable.isFirstLogin = true;
        MobclickAgent.onPageStart("登录页面");
        MobclickAgent.onResume(this);
    }

    /**
     * Ends page analytics, paired with onResume.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("登录页面");
        MobclickAgent.onPause(this);
    }
}
