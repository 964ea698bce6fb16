/*
 * Fetches the company's custom field list with a GET through MyVolleyutils and parses it with Gson
 * into CompanyService.AllInfo. On success it stores the result in CompanyService.allInfo and
 * reports the column count as text; on any failure it reports "-1".
 */
package com.example.administrator.bangya.equest_network;

import android.content.Context;

import com.example.administrator.bangya.utils.JsonUtil;
import com.example.administrator.bangya.utils.MyVolleyutils;

//取公司的自定义字段, 填入 CompanyService.allInfo; 没有结果时回 "-1"
public class Custom_fields {
    /**
     * Set through setRequest_custom before the reply arrives, because the callback calls it
     * without a null check.
     */
    private Request_custom request_custom;

    public interface Request_custom {
        void request(String b);
    }

    public Custom_fields(Context context, String url) {
        MyVolleyutils volley = new MyVolleyutils();
        volley.requestGet(url);
        volley.setM_ReturnShuJu(new MyVolleyutils.ReturnShuJu() {
            @Override
            public void shuju(String s) {
                CompanyService.AllInfo info = null;
                // A reply of "100" is MyVolleyutils' error marker, and replies without
                // "APIResult;00;" are treated as failures.
                if (s != null && !s.equals("100") && s.contains("APIResult;00;")) {
                    // Only the text after the last "APIResult;" is kept and given back its prefix.
                    // For example, "xAPIResult;00;{"FreeColumn":[]}|" becomes
                    // "APIResult;00;{"FreeColumn":[]}|". Dropping the 13-character "APIResult;00;"
                    // prefix and the final character then leaves {"FreeColumn":[]}.
                    String[] re = s.split("APIResult;");
                    String result = "APIResult;" + re[re.length - 1];
                    info = JsonUtil.parser(result.substring(13, result.length() - 1), CompanyService.AllInfo.class);
                }
                if (info == null || info.FreeColumn == null) {
                    request_custom.request("-1");
                } else {
                    CompanyService.allInfo = info;
                    // In the example above the size is 0, so "0" is sent. This shows that a count
                    // of zero is still a success, not "-1".
                    request_custom.request(String.valueOf(info.FreeColumn.size()));
                }
            }
        });
    }

    public void setRequest_custom(Request_custom request_custom) {
        this.request_custom = request_custom;
    }
}
