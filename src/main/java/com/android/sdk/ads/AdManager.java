/*
 * Keeps a map from placement id to ad, and one listener object that serves both Unity interfaces.
 * Each callback looks up its ad by id and forwards the event; ids that were never registered are
 * ignored. Banner events are wired in the static block when the class loads. The ads listener is
 * handed out by getUnityListener to whoever initialises Unity Ads.
 */
package com.android.sdk.ads;

import android.view.View;

import com.android.sdk.base.AdBase;
import com.android.sdk.base.ViewAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.IUnityBannerListener;
import com.unity3d.services.banners.UnityBanners;

import java.util.HashMap;
import java.util.Map;

/**
 * Routes Unity's callbacks, which name only a placement id, to the ad registered under that id.
 */
public class AdManager {

    private static final AdManager INSTANCE = new AdManager();
    private static final UnityListener UNITY_LISTENER = new UnityListener();

    static {
        // Runs once, when the class first loads, so banner callbacks are routed here without any
        // call from outside.
        UnityBanners.setBannerListener(UNITY_LISTENER);
    }

    private final Map<String, AdBase> ads = new HashMap<>();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public static IUnityAdsListener getUnityListener() {
        return UNITY_LISTENER;
    }

    public void register(String placementId, AdBase ad) {
        // A later register under the same id replaces the earlier ad, which then gets no more
        // callbacks.
        ads.put(placementId, ad);
    }

    private AdBase find(String placementId) {
        return ads.get(placementId);
    }

    private static class UnityListener implements IUnityAdsListener, IUnityBannerListener {

        @Override
        public void onUnityAdsStart(String placementId) {
            AdBase ad = INSTANCE.find(placementId);
            if (ad != null) {
                ad.onShown();
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
            AdBase ad = INSTANCE.find(placementId);
            if (ad != null) {
                // Only a COMPLETED finish earns onReward(true). Any other finish goes straight to
                // onAdClosed.
                if (result == UnityAds.FinishState.COMPLETED) {
                    ad.onReward(true);
                }
                ad.onAdClosed();
            }
        }

        @Override
        public void onUnityAdsError(String placementId, String message) {
            AdBase ad = INSTANCE.find(placementId);
            if (ad != null) {
                ad.onShowFailed(message);
            }
        }

        @Override
        public void onUnityBannerLoaded(String placementId, View view) {
            AdBase ad = INSTANCE.find(placementId);
            // The instanceof test also rejects null. An ad that is not a ViewAd gets neither the
            // view nor onLoadSuccess.
            if (ad instanceof ViewAd) {
                ((ViewAd) ad).bindView(view);
                ad.onLoadSuccess();
            }
        }

        @Override
        public void onUnityBannerError(String placementId, String message) {
            AdBase ad = INSTANCE.find(placementId);
            if (ad != null) {
                ad.onLoadFailed(message);
            }
        }
    }
}
