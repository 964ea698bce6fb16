/*
 * Routes a text reply to a GNAsyncHttpResponseReceiver under the tag given at construction.
 * Key-error replies go to onWebKeyError, other replies to onWebSuccess, and failures to onWebFail.
 */
package aldaza.com.util;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * 把网页应答按标签交给接收者: 成功, 密钥错误或失败
 */
public class GNAsyncHttpResponseHandler extends TextHttpResponseHandler {
	//服务器对未知或过期密钥的应答
	public static final String WEBKEY_ERROR = "APIResult;02;";
	private GNAsyncHttpResponseReceiver mReceiver;
	private String mTag;

	public GNAsyncHttpResponseHandler(GNAsyncHttpResponseReceiver receiver, String tag){
		mReceiver = receiver;
		mTag = tag;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, String responseString) {
		// This is a prefix match, so a reply such as "APIResult;02;anything" counts as a key
		// error.
		if(responseString.startsWith(WEBKEY_ERROR))
			mReceiver.onWebKeyError(mTag);
		else
			mReceiver.onWebSuccess(mTag, responseString);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
		// When both exist, the exception text is used instead of the body.
		mReceiver.onWebFail(mTag, throwable != null ? String.valueOf(throwable) : responseString);
	}
}
