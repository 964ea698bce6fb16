/*
 * Restores a saved login from the "userInfo" preferences into the shared LoginMessage,
 * CompanyService and Role_authority singletons. set splits the stored "loginapi" record and copies
 * its fields by position, Base64-decoding the text fields. It then reads "logincet" either as a
 * plain role string or as a JSON map of permission codes.
 */
package com.example.administrator.bangya.bootpage;

import android.content.Context;
import android.content.SharedPreferences;

import com.example.administrator.bangya.MyApplication;
import com.example.administrator.bangya.equest_network.CompanyService;
import com.example.administrator.bangya.utils.BASE64;
import com.example.modlue.visittask_modlue.visittask.Role_authority;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Aoutlogin {
    /*
        读取本地保存的自动登录用户信息
     */
    public void set(){
        SharedPreferences sp = MyApplication.getContext().getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Fields are ';'-separated and read by position 2 to 17, empty trailing ones included.
        // With fewer, as when no login was saved, there is nothing to read.
        String[] loginapi = sp.getString("loginapi","").split("\\;", -1);
        if (loginapi.length < 18) {
            return;
        }
        LoginMessage loginMessage = LoginMessage.getInstance();
        loginMessage.companyid = loginapi[2];
        loginMessage.company_login_name = loginapi[3];
        loginMessage.uid = loginapi[4];
        try {
            // Both GBK decodes share one try, so if the first throws, real_name is never assigned
            // and both fields keep their earlier values.
            loginMessage.company_name = BASE64.base64Decode(loginapi[5],"GBK");
            loginMessage.real_name = BASE64.base64Decode(loginapi[7],"GBK");
        }catch (Exception e){
            e.printStackTrace();
        }
        // These fields use the single-argument decode outside the try, so a failure here is not
        // caught in this method.
        loginMessage.number = BASE64.base64Decode(loginapi[6]);
        loginMessage.phone_num = BASE64.base64Decode(loginapi[8]);
        loginMessage.moible = BASE64.base64Decode(loginapi[9]);
        loginMessage.good_score = loginapi[10];
        loginMessage.mid_score = loginapi[11];
        loginMessage.bad_score = loginapi[12];
        loginMessage.picture = loginapi[13];
        loginMessage.picture_url = loginapi[14];
        loginMessage.vip_grade = loginapi[15];
        loginMessage.limit_connect = loginapi[16];
        loginMessage.administrator = loginapi[17];
        // The single-argument encode uses the platform default charset.
        loginMessage.username = URLEncoder.encode(sp.getString("userName",""));

        // The function value is stored Base64-encoded and is decoded whenever set runs, even when
        // "loginfunc" is absent.
        CompanyService.function = BASE64.base64Decode(sp.getString("loginfunc",""));
        String tempCet = sp.getString("logincet","");
        Role_authority role_authority = Role_authority.getInstance();
        // Trace: "role-admin" sets role and admin to "1". "role-agent" sets role to "1" and then
        // back to "0", leaving admin unchanged.
        if(tempCet.contains("role")){
            role_authority.role = "1";
            if(tempCet.contains("admin") || tempCet.contains("primary-user")){
                role_authority.admin = "1";
            }else {
                role_authority.role = "0";
            }
        }else {
            try {
                // A value that isn't a JSON object throws here and changes nothing. A missing key
                // makes get throw, so only the fields before it are updated.
                JSONObject temp = new JSONObject(tempCet);
                role_authority.wholeInfo = temp.get("01030201").toString();
                role_authority.addCustomer = temp.get("01030202").toString();
                role_authority.lookApwesonInfo = temp.get("01030501").toString();
                role_authority.lookGroup = temp.get("01030401").toString();
                role_authority.editWholeInfo = temp.get("01030205").toString();
                role_authority.editAperson = temp.get("01030502").toString();
                role_authority.editGroup = temp.get("01030402").toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
