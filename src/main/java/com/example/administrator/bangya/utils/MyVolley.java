/*
 * Sends the GET as soon as it is constructed, so setM_ReturnShuJu must be called straight after
 * creation.
 */
package com.example.administrator.bangya.utils;

//创建时就发出 GET 请求
public class MyVolley extends MyVolleyutils {
    public interface ReturnShuJu extends MyVolleyutils.ReturnShuJu {
    }

    public MyVolley(String url) {
        requestGet(url);
    }
}
