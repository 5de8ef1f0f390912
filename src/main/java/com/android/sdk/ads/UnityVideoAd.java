/*
 * Non-rewarded video placement for Unity Ads, registered with AdManager under its id. It follows
 * the same show, close and readiness steps as the rewarded placement and falls back to the id
 * "video" when no config set one.
 */
package com.android.sdk.ads;

import android.app.Activity;
import android.content.Context;

import com.android.client.AdListener;
import com.android.util.AppUtil;
import com.android.sdk.base.AdBase;
import com.android.sdk.base.AdType;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.ads.api.AdUnit;

import org.json.JSONObject;

public class UnityVideoAd extends AdBase {

    @Override
    public void initialize(Context context, String adSource, AdType adType, String placement, JSONObject config, AdListener listener) {
        super.initialize(context, adSource, adType, placement, config, listener);

        if (adId == null)
            adId = "video";

        AdManager.getInstance().register(adId, this);
    }

    @Override
    public void show() {
        super.show();

        final Activity activity = AppUtil.getCurrentActivity();
        // isReady is checked first so that its SDK poll can settle a pending load before the ad
        // plays. startAutoClose then gives the ad 5 seconds to report onShown.
        if (isReady() && activity != null) {
            UnityAds.show(activity, adId);
            startAutoClose();
        } else {
            close();
        }
    }

    @Override
    public void close() {
        super.close();

        Activity activity = AdUnit.getAdUnitActivity();
        if (activity != null) {
            activity.finish();
        }
    }

    @Override
    public boolean isReady() {
        updateReady(adId != null && UnityAds.isReady(adId));
        return super.isReady();
    }
}
