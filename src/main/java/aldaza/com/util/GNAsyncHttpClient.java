/*
 * HTTP client that adds VendorID, UserID and WebKey to every GET. When it has no key, it first
 * calls GetWebKey.php, stores the key from the reply and then repeats the original request. Call
 * setClientInfo before the first request, because the key request also carries both IDs.
 */
package aldaza.com.util;

import android.content.Context;

import com.example.api.APIddress;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 应用的异步HTTP客户端: 每个请求带上供应商ID, 用户ID和网页密钥;
 * 没有密钥时先向服务器取一个
 */
public class GNAsyncHttpClient extends AsyncHttpClient {
	//服务器地址, 随 APIddress.HOST
	public static String BASEURL = APIddress.HOST;
	private String sVendorID = "";
	private String sUserID = "";
	private String sWebKey;

	public void setClientInfo(String vendorId, String userId){
		sVendorID = vendorId;
		sUserID = userId;
	}

	/**
	 * The next get fetches a fresh key before it sends anything.
	 */
	public void clearWebKey(){
		sWebKey = null;
	}

	@Override
	public RequestHandle get(final Context context, final String url, final RequestParams params, final ResponseHandlerInterface responseHandler) {
		// Key fetch path: the original request is sent only from onSuccess, after a key has been
		// parsed. Example: the reply "APIResult;00;k1;" splits into three parts and s[1] is "00",
		// so "k1" becomes the key and the repeated get takes the lower branch.
		if(sWebKey == null){
			RequestParams p = new RequestParams("VendorID", sVendorID, "UserID", sUserID);
			return super.get(context, BASEURL + "/gnapi/GetWebKey.php", p, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					//应答: APIResult;00;密钥;
					String[] s = responseString.split(";");
					if(s.length > 2 && s[1].equals("00")){
						sWebKey = s[2];
						get(context, url, params, responseHandler);
					}
					else
						responseHandler.sendFailureMessage(statusCode, headers, null, new Exception("web key: " + responseString));
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
					responseHandler.sendFailureMessage(statusCode, headers, null, throwable);
				}
			});
		}
		// A params object passed in by the caller gets the three fields added to it; url is a path
		// appended to BASEURL.
		RequestParams p = params != null ? params : new RequestParams();
		p.put("VendorID", sVendorID);
		p.put("UserID", sUserID);
		p.put("WebKey", sWebKey);
		return super.get(context, BASEURL + url, p, responseHandler);
	}
}
