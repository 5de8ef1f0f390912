package com.android.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.android.client.AdListener;
import com.android.util.AppUtil;
import com.android.sdk.base.AdType;
import com.android.sdk.base.ViewAd;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.UnityBanners;

import org.json.JSONObject;

/**
 * Banner placement registered with AdManager under its id. Each load call that passes the base
 * checks asks Unity for a banner.
 */
public class UnityBannerAd extends ViewAd {

    private boolean bannerPending = false;

    @Override
    public void initialize(Context context, String adSource, AdType adType, String placement, JSONObject config, AdListener listener) {
        super.initialize(context, adSource, adType, placement, config, listener);

        // adId is null only when no config was given, because optString returns "" for a missing
        // key. Then "banner" is used.
        if (adId == null)
            adId = "banner";

        AdManager.getInstance().register(adId, this);
    }

    @Override
    public boolean load() {
        if (super.load()) {
            try {

                final Activity activity = AppUtil.getCurrentActivity();
                // Reporting failure here clears the loading flag that super.load just set.
                if (activity == null) {
                    onLoadFailed("No Activity!");
                    return false;
                }

                // When Unity Ads is not initialized, nothing is requested but true is still
                // returned, with loading left set.
                if (UnityAds.isInitialized()) {
                    bannerPending = true;
                    UnityBanners.loadBanner(activity, adId);
                    AppUtil.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Fails the request only while it is still pending.
                            if (bannerPending && loading) {
                                onLoadFailed("timeout!");
                            }
                            bannerPending = false;
                        }
                    }, 10000);
                }
                return true;
            } catch (Exception | Error error) {
                error.printStackTrace();
                onLoadFailed(error.getLocalizedMessage());
            }
        }
        return false;
    }
}
