/*
 * Static server paths. Each full address is built from HOST together with a path, and each
 * relative path ends in "?" so that query parameters can be appended.
 */
package com.example.api;

//服务器接口地址; 调用方在后面接上参数
public class APIddress {
    //唯一的设置: 服务器在哪里 (这里指向本机的替身服务器)
    public static String HOST = "http://127.0.0.1:18765";

    /**
     * This and the two addresses below are built from HOST once, when the class loads. Changing
     * HOST afterwards does not change them.
     */
    public static String PASSPHRASE = HOST + "/api/GetPassPhrase";
    /**
     * Starts empty. ApplyPassphrasema sets it after a successful passphrase request.
     */
    public static String PASSPHRASEMA = "";
    public static String GONGDAN = HOST + "/gongdan";
    public static String APIBASEURL = HOST + "/api";
    /**
     * The relative paths below are meant to follow APIBASEURL.
     */
    public static String LOGINGET1 = "/Login?";
    public static String LOGINGET = "/LoginInfo?";
    public static String GETVISISTASK = "/GetVisitTask?";
    public static String GETVISITTASKINOF = "/GetVisitTaskInfo?";
    public static String FUNCTIONSWITCH = "/FunctionSwitch?";
    public static String GETROLEINFO = "/GetRoleInfo?";
    public static String GETCUTS = "/GetCustMenu?";
    public static String GETTEMPLATE = "/GetTemplate?";
    public static String CETTEMPLATEINFO = "/GetTemplateInfo?";
    public static String ADDSPARESHEET = "/AddSpareSheet?";
    public static String DELETESPARESHEET = "/DeleteSpareSheet?";
}
