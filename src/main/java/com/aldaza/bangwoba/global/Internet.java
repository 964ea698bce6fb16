package com.aldaza.bangwoba.global;

public class Internet {
    //通知服务器的主机名, 也是它的 XMPP 域 (这里是本机)
    public static String NOTICE_XMPP_SERVICE_NAME = "localhost";
}
