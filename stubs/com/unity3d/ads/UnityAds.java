/*
 * Stand-in for Unity Ads (not served here). No ad network is reached: once initialised every
 * placement is ready, and show() reports the start and the finish of an ad that shows nothing.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    private static IUnityAdsListener listener;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void initialize(Activity activity, String gameId, IUnityAdsListener adsListener) {
        listener = adsListener;
    }

    public static boolean isInitialized() {
        return listener != null;
    }

    public static boolean isReady(String placementId) {
        return isInitialized();
    }

    public static void show(Activity activity, final String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        handler.post(() -> listener.onUnityAdsStart(placementId));
        handler.post(() -> listener.onUnityAdsFinish(placementId, FinishState.COMPLETED));
    }
}
