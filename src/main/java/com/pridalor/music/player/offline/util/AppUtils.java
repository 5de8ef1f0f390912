/*
 * Static helpers for a 40-second action throttle, formatting times as mm:ss or hh:mm:ss, random
 * tokens, sharing the app, and opening store links. openStoreLink turns its input into a URL with
 * toPlayStoreUrl. A store details page opens in the store app through a market URI when that app
 * is enabled; otherwise the view intent is pinned to the first app that resolves it. Both paths
 * end in startActivitySafely, which adds a new-task flag outside an Activity and swallows launch
 * errors. lastActionTime is the only shared state.
 */
package com.pridalor.music.player.offline.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.android.sdk.checkout.R;
import com.pridalor.music.player.offline.bean.Music;

import java.util.List;
import java.util.Random;

public final class AppUtils {

    private static long lastActionTime = 0L;

    // allows an action at most once every 40 seconds
    public static boolean isActionAllowed() {
        // The first call is always allowed and starts the timer.
        if (lastActionTime == 0L) {
            lastActionTime = System.currentTimeMillis();
            return true;
        }
        // Only allowed calls reset the timer, so with a first call at 0 s, a call at 30 s is
        // refused and one at 41 s is allowed.
        if (System.currentTimeMillis() - lastActionTime > 40 * 1000L) {
            lastActionTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }

    public static String formatTime(int milliseconds) {
        if (milliseconds == 0) {
            return "00:00";
        }
        // For example, 3723000 gives 1, 2 and 3, so the result is "01:02:03", and 125000 gives
        // "02:05". Durations of 24 hours or more wrap around.
        long hours = milliseconds % 86400000 / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        long seconds = milliseconds % 60000 / 1000;
        String result = "";
        // Below one hour the hours field is dropped, giving the shorter mm:ss form.
        if (hours <= 0) {
            if (minutes <= 9) {
                result += "0" + minutes;
            } else {
                result += minutes;
            }
            result += ":";
            if (seconds <= 9) {
                result += "0" + seconds;
            } else {
                result += seconds;
            }
        } else {
            if (hours <= 9) {
                result += "0" + hours;
            } else {
                result += hours;
            }
            result += ":";
            if (minutes <= 9) {
                result += "0" + minutes;
            } else {
                result += minutes;
            }
            result += ":";
            if (seconds <= 9) {
                result += "0" + seconds;
            } else {
                result += seconds;
            }
        }
        return result;
    }

    /**
     * Generate a random 64-character alphanumeric string
     */
    public static String randomToken() {
        final String table = "zxcvbnmasdfghjklqwertyuiopPOIUYTREWQASDFGHJKLMNBVCXZ0123456789";
        Random random = new Random();
        String token = "";
        // Each character is chosen independently and uniformly from the table.
        for (int i = 0; i < 64; i++) {
            token += table.charAt(random.nextInt(table.length()));
        }
        return token;
    }

    // share application
    public static void shareApp(Context context, Music music) {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/*");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share");
            // The link is built from the app's own package id, which toPlayStoreUrl turns into a
            // store details URL.
            String shareContentStr = "I listen to music on the " + context.getString(R.string.app_name) + ", " + " \n"
                    + toPlayStoreUrl(context.getPackageName());
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareContentStr);
            // The new-task flag lets this start from a non-Activity context such as a service.
            sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // open app store link
    public static void openStoreLink(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        url = toPlayStoreUrl(url);
        if (isPlayStoreUrl(url)) {
            if (isPlayStoreEnabled(context)) {
                openInPlayStore(context, url, intent);
            } else {
                openWithDefaultApp(context, url, intent);
            }
        } else {
            openWithDefaultApp(context, url, intent);
        }
    }

    public static String toPlayStoreUrl(String id) {
        // Any input starting with "http" is taken as a ready URL and returned unchanged; anything
        // else is treated as a package id.
        if (id.startsWith("http")) {
            return id;
        }
        return "https://play.google.com/store/apps/details?id=" + id;
    }

    public static boolean isPlayStoreUrl(String url) {
        return url.startsWith("https://play.google.com/store/apps/details?id=");
    }

    public static boolean isPlayStoreEnabled(Context context) {
        try {
            int state = context.getPackageManager()
                    .getApplicationEnabledSetting("com.android.vending");
            // Both the default and the explicitly enabled states count as enabled. If the store
            // package is not installed the lookup throws, which is caught and reported as
            // disabled.
            return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
        } catch (Exception ignore) {
            return false;
        }
    }

    public static void openInPlayStore(Context context, String url, Intent defaultIntent) {
        // Only the URL prefix is swapped for the market scheme, so the id and any later query text
        // carry over.
        String packageName = url.replace(
                "https://play.google.com/store/apps/details?id=",
                "market://details?id="
        );
        defaultIntent.setPackage("com.android.vending");
        defaultIntent.setData(Uri.parse(packageName));
        startActivitySafely(context, defaultIntent);
    }

    public static void startActivitySafely(Context context, Intent intent) {
        try {
            if (context instanceof Activity) {
                context.startActivity(intent);
            } else {
                // A non-Activity context needs the new-task flag to start an activity; setFlags
                // replaces any flags already on the intent.
                context.startActivity(intent.setFlags(
                        Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    public static void openWithDefaultApp(Context context, String url, Intent defaultIntent) {
        defaultIntent.setData(Uri.parse(url));
        // Pinning the intent to one package skips the app chooser; when nothing resolves, the
        // intent stays implicit and the launch failure is caught in startActivitySafely.
        String packageName = resolveHandlerPackage(context, defaultIntent);
        if (packageName != null) {
            defaultIntent.setPackage(packageName);
        }
        startActivitySafely(context, defaultIntent);
    }

    public static String resolveHandlerPackage(Context context, Intent intent) {
        String packageName = null;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfoList.size() > 0) {
            // The first match from the query with no flags is taken; with no match the result
            // stays null.
            packageName = resolveInfoList.get(0).activityInfo.packageName;
        }
        return packageName;
    }
}
