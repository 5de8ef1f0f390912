package com.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.util.AQUtility;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.UUID;

/**
 * Process-wide access to the application context, the current activity, the main thread and the
 * app's version. init must run before getContext, getInstance and getImageLoader are used.
 */
public class AppUtil {

    private static AppUtil instance;
    private static Context context;
    private static WeakReference<Activity> currentActivity;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static int mode;

    public int versionCode;

    private AppUtil(Context context) {
        try {
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the first call takes effect. The image loader caches under cacheDirName in the app's
     * cache folder.
     */
    public static void init(Context ctx, String platform, String cacheDirName) {
        if (instance == null) {
            context = ctx.getApplicationContext();
            instance = new AppUtil(context);
            AQUtility.setCacheDir(new File(context.getCacheDir(), cacheDirName));
        }
    }

    public static AppUtil getInstance() {
        return instance;
    }

    public static void setMode(int mode) {
        AppUtil.mode = mode;
    }

    public static Context getContext() {
        return context;
    }

    public static Activity getCurrentActivity() {
        return currentActivity == null ? null : currentActivity.get();
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /**
     * The activity last attached through ActivityHelper, or null.
     */
    public static Activity getTopActivity() {
        return ActivityHelper.getTopActivity();
    }

    public static void post(Runnable r) {
        handler.post(r);
    }

    public static void postDelayed(Runnable r, int delayMillis) {
        handler.postDelayed(r, delayMillis);
    }

    public static void removeCallbacks(Runnable r) {
        handler.removeCallbacks(r);
    }

    public static void runDelayed(Runnable r, int delayMillis) {
        postDelayed(r, delayMillis);
    }

    /**
     * Made once per install and kept in storage.
     */
    public static String getUuid() {
        String uuid = StorageUtil.getInstance().getString("_UUID_", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            StorageUtil.getInstance().put("_UUID_", uuid);
        }
        return uuid;
    }

    public static AQuery getImageLoader() {
        return new AQuery(context);
    }
}
