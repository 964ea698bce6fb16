/*
 * Callbacks that GNAsyncHttpResponseHandler calls; the tag tells which request a result belongs
 * to.
 */
package aldaza.com.util;

import android.content.Context;

/**
 * 接收网页请求结果
 */
public interface GNAsyncHttpResponseReceiver {
	Context getContext();
	void onWebSuccess(String tag, String responseString);
	void onWebKeyError(String tag);
	void onWebFail(String tag, String sMsg);
}
