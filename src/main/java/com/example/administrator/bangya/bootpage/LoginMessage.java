/*
 * Holds one process-wide set of user and company details, which Login fills from the login reply
 * and other code reads through getInstance.
 */
package com.example.administrator.bangya.bootpage;

public class LoginMessage {
    public String companyid,company_login_name,uid,company_name,number,real_name,phone_num,moible,good_score,mid_score,bad_score,limit_connect,picture,picture_url,vip_grade,administrator,username,pattern="0";
    public static LoginMessage single;
    private LoginMessage(){}
    public static  LoginMessage getInstance(){
        if(single==null){
            single = new LoginMessage();
        }
        return  single;
    }
    /**
     * Replaces the shared instance, so later getInstance calls return the given object.
     */
    public void into(LoginMessage m_single){
        single =m_single;
    }
}
