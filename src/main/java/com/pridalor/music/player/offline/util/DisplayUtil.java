/*
 * Converts density-independent pixels to pixels and reads the screen size from the default
 * display's metrics.
 */
package com.pridalor.music.player.offline.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class DisplayUtil {

    public static int dp2px(Context context, int dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 gives
        // 27.5 + 0.5 = 28.0, so 28 px. dip2px below uses the same formula.
        int result = (int) (dpValue * density + 0.5f);

        return result;
    }

    public static final int dip2px(Context context, int dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        int result = (int) (dpValue * density + 0.5f);

        return result;
    }

    public static int getScreenWidth(Context context) {
        // Both screen methods fill a fresh DisplayMetrics from the window manager's default
        // display on each call.
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        WindowManager windowMgr = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowMgr.getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }
}
