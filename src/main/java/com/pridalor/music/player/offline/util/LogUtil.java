/*
 * Writes error-level messages to the Android log under one fixed tag.
 */
package com.pridalor.music.player.offline.util;

import android.util.Log;

public class LogUtil {

    public static void logError(String msg) {
        Log.e("--WHAT--", msg);
    }
}
