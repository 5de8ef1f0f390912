package com.android.sdk.base;

import android.content.Context;

import com.android.sdk.core.AnalyticsManager;

import org.json.JSONObject;

public class SplashAdStrategy extends BaseAdController {
    @Override
    public void load(Context context, String token, JSONObject json){
        try{
            json.put("cache", false);
        } catch(Throwable e){
            e.printStackTrace();
        }
        super.load(context, token, json);
    }

    @Override
    public AdType getAdType() {
        return AdType.SPLASH;
    }

    @Override
    public void onAdLoaded(String token, String vendor, String adunit){
        super.onAdLoaded(token, vendor, adunit);

        AnalyticsManager.getInstance().logEvent("sdk_splash_show", "platform", adunit, 0L);
    }

    @Override
    public void onAdClicked(String token, String vendor, String adunit) {
        super.onAdClicked(token, vendor, adunit);

        AnalyticsManager.getInstance().logEvent("sdk_splash_click", "platform", adunit, 0L);
    }
}
