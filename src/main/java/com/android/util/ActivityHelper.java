package com.android.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity most recently created or resumed, without keeping it alive.
 */
public class ActivityHelper {

    private static WeakReference<Activity> topActivity;

    public static void attach(Activity activity) {
        topActivity = new WeakReference<>(activity);
    }

    static Activity getTopActivity() {
        return topActivity == null ? null : topActivity.get();
    }
}
