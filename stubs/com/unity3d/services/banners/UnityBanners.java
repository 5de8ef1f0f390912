/*
 * Stand-in for Unity Ads banners (not served here). A loaded banner is a plain placeholder view
 * that reads "Ad"; no ad network is reached.
 */
package com.unity3d.services.banners;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import com.unity3d.ads.UnityAds;

public final class UnityBanners {

    private static IUnityBannerListener listener;

    public static void setBannerListener(IUnityBannerListener bannerListener) {
        listener = bannerListener;
    }

    public static void loadBanner(final Activity activity, final String placementId) {
        if (listener == null) {
            return;
        }
        if (!UnityAds.isInitialized()) {
            listener.onUnityBannerError(placementId, "not initialized");
            return;
        }
        activity.runOnUiThread(() -> {
            TextView banner = new TextView(activity);
            banner.setText("Ad");
            banner.setGravity(Gravity.CENTER);
            banner.setTextColor(Color.BLACK);
            banner.setBackgroundColor(Color.LTGRAY);
            banner.setMinHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
            listener.onUnityBannerLoaded(placementId, banner);
        });
    }
}
