/*
 * Small helpers for checking the network, starting or finishing a screen, and converting dp to
 * pixels.
 */
package com.example.administrator.bangya.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Utils {
    //有没有网络
    public static boolean getNetworkState(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline.
        return info != null && info.isConnected();
    }

    public static void start_Activity(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    public static void finish(Activity activity) {
        activity.finish();
    }

    public static int dipToPixel(Context context, int dip) {
        // Adding 0.5 rounds to the nearest pixel. At density 1.5, 15 dip gives 22.5 + 0.5 = 23,
        // where plain truncation would give 22.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
