/*
 * Sends string GET requests through one shared Volley queue and hands each reply, or "100" on
 * error, to the callback set on that instance.
 */
package com.example.administrator.bangya.utils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.example.administrator.bangya.MyApplication;

//GET 请求, 结果在主线程交给 ReturnShuJu; 没有结果时是 "100"
public class MyVolleyutils {
    /**
     * Shared by all instances and created on first use with the application context, so it lives
     * as long as the app.
     */
    private static RequestQueue queue;
    private ReturnShuJu m_ReturnShuJu;

    public interface ReturnShuJu {
        void shuju(String shuju);
    }

    public void setM_ReturnShuJu(ReturnShuJu m_ReturnShuJu) {
        this.m_ReturnShuJu = m_ReturnShuJu;
    }

    public void requestGet(String url) {
        if (queue == null) {
            queue = Volley.newRequestQueue(MyApplication.getContext());
        }
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                answer(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any network or HTTP error reaches the callback as the string "100", which is the
                // value callers check for.
                answer("100");
            }
        });
        // Caching is off, so every call reaches the server.
        request.setShouldCache(false);
        queue.add(request);
    }

    private void answer(String s) {
        // If no callback has been set, the reply is dropped.
        if (m_ReturnShuJu != null) {
            m_ReturnShuJu.shuju(s);
        }
    }
}
