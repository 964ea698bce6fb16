/*
 * Application base that builds one GNAsyncHttpClient and one GNWebLog on first use and returns the
 * same objects afterwards, so the client's IDs and web key are shared app-wide.
 */
package aldaza.com;

import android.app.Application;

import aldaza.com.util.GNAsyncHttpClient;
import aldaza.com.util.GNWebLog;

/**
 * 应用对象: 提供共用的HTTP客户端和网页日志
 */
public class GNApplication extends Application {
	private GNAsyncHttpClient mHttpClient;
	private GNWebLog mWebLog;

	public GNAsyncHttpClient getHttpClient(){
		if(mHttpClient == null)
			mHttpClient = new GNAsyncHttpClient();
		return mHttpClient;
	}

	public GNWebLog getWebLog(){
		if(mWebLog == null)
			mWebLog = new GNWebLog();
		return mWebLog;
	}
}
