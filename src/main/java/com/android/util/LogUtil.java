package com.android.util;

import android.content.Context;
import android.util.Log;

/**
 * The ad layer's log. The debug switch is kept in storage, so it holds across starts.
 */
public class LogUtil {

    private static final String TAG = "AdSdk";

    public static void log(String msg) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static boolean isDebug() {
        return AppUtil.getContext() != null && StorageUtil.getInstance().getInt("_DEBUG_", 0) == 1;
    }

    public static void setDebug(Context context, boolean debug) {
        StorageUtil.of(context).put("_DEBUG_", debug ? 1 : 0);
    }
}
