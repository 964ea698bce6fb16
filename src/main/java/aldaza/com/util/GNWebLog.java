/*
 * Writes messages at info level and exceptions with their stack trace at error level, both under
 * the tag GNWebLog.
 */
package aldaza.com.util;

import android.util.Log;

/**
 * 网页请求日志, 写到Android日志
 */
public class GNWebLog {
	private static final String TAG = "GNWebLog";

	public void Log(String sMsg){
		Log.i(TAG, sMsg);
	}

	public void Log(Exception e){
		Log.e(TAG, String.valueOf(e), e);
	}
}
