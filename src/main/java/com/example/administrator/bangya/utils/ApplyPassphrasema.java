/*
 * Requests a new passphrase from the PASSPHRASE address, then stores the MD5 of the returned key
 * joined with the saved password in APIddress.PASSPHRASEMA. After that it hands the raw reply to
 * the listener.
 */
package com.example.administrator.bangya.utils;

import android.content.Context;

import com.example.api.APIddress;

//用保存的账号重新申请 PassPhrase, 然后通知调用者 (没有回答时是 "100")
public class ApplyPassphrasema {
    private Request_returns request_returns;

    public interface Request_returns {
        void request(String s);
    }

    public void setRequest_returns(Request_returns request_returns) {
        this.request_returns = request_returns;
    }

    public void apply(Context context) {
        // The password comes from the "userInfo" preferences, and is "" if it was never saved.
        final String password = context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("password", "");
        // MyVolley sends the GET in its constructor, and the callback is attached right after in
        // the same statement.
        new MyVolley(APIddress.PASSPHRASE).setM_ReturnShuJu(new MyVolley.ReturnShuJu() {
            @Override
            public void shuju(String shuju) {
                if (!shuju.equals("100")) {
                    // Example: a reply ending in "APIResult;abc;" gives a key of "abc;". The last
                    // character is cut, so the MD5 is taken of "abc" followed by the password.
                    String[] re = shuju.split("APIResult;");
                    String key = re[re.length - 1];
                    APIddress.PASSPHRASEMA = DES.md5(key.substring(0, key.length() - 1) + password);
                }
                // The listener gets the unmodified reply, including "100" on failure, so it must
                // check for that itself.
                if (request_returns != null) {
                    request_returns.request(shuju);
                }
            }
        });
    }
}
