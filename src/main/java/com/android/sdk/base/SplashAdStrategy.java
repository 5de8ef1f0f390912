/*
 * Splash-ad controller that turns off caching in the placement config before the base load and
 * reports the SPLASH type. After the base handling of each shown or clicked callback, it logs an
 * analytics event that names the ad network.
 */
package com.android.sdk.base;

import android.content.Context;

import com.android.sdk.core.AnalyticsManager;

import org.json.JSONObject;

public class SplashAdStrategy extends BaseAdController {
    @Override
    public void load(Context context, String placement, JSONObject jsonConfig){
        try{
            // This writes into the caller's own JSONObject, so the caller also sees cache set to
            // false; a failing put is only printed and loading still goes ahead.
            jsonConfig.put("cache", false);
        } catch(Throwable e){
            e.printStackTrace();
        }
        super.load(context, placement, jsonConfig);
    }

    @Override
    public AdType getAdType() {
        return AdType.SPLASH;
    }

    @Override
    public void onAdShown(String placement, String adType, String networkName){
        super.onAdShown(placement, adType, networkName);

        AnalyticsManager.getInstance().logEvent("sdk_splash_show", "platform", networkName, 0L);
    }

    @Override
    public void onAdClicked(String placement, String adType, String networkName) {
        super.onAdClicked(placement, adType, networkName);

        AnalyticsManager.getInstance().logEvent("sdk_splash_click", "platform", networkName, 0L);
    }
}
