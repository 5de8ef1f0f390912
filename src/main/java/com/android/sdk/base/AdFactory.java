/*
 * Maps ad-network source names to AdBase classes, with one table per ad type, and maps tracker
 * names to BaseAnalyser classes. create picks the table for the AdType, looks up the source,
 * builds the class reflectively through its no-argument constructor and initializes it before
 * returning it. createAnalyser does the same for trackers. Both return null instead of throwing,
 * so BaseAdController simply leaves out sources it gets nothing for. The tables are filled once in
 * the private constructor of the eagerly built singleton and are not changed afterwards.
 */
package com.android.sdk.base;

import android.content.Context;

import com.android.sdk.ads.UnityBannerAd;
import com.android.sdk.ads.UnityRewardedVideoAd;
import com.android.sdk.ads.UnityVideoAd;
import com.android.sdk.analytics.FacebookAnalytics;
import com.android.sdk.analytics.FirebaseAnalyticsTracker;
import com.android.sdk.analytics.GoogleAnalyticsTracker;

import java.util.HashMap;

import org.json.JSONObject;

public final class AdFactory {

    /**
     * Built eagerly, so the tables are ready before the first getInstance() call.
     */
    static final AdFactory INSTANCE = new AdFactory();

    /**
     * Each table is keyed by the string that arrives as the "platform" of an ad config. A source
     * missing from a table, such as "mopub" in the native table, makes create return null for that
     * type.
     */
    private final HashMap<String, Class<? extends AdBase>> bannerAds = new HashMap<>();
    private final HashMap<String, Class<? extends AdBase>> interstitialAds = new HashMap<>();
    private final HashMap<String, Class<? extends AdBase>> nativeAds = new HashMap<>();
    private final HashMap<String, Class<? extends AdBase>> videoAds = new HashMap<>();
    private final HashMap<String, Class<? extends BaseAnalyser>> analyserClasses = new HashMap<>();

    /**
     * 将广告和统计注册到类加载表中
     * Register advertisements and trackers to Class loading table
     */
    private AdFactory() {
        //admob
        bannerAds.put("admob", com.android.sdk.ads.AdmobBannerAd.class);
        interstitialAds.put("admob", com.android.sdk.ads.AdmobInterstitialAd.class);
        nativeAds.put("admob", com.android.sdk.ads.AdmobNativeAd.class);
        videoAds.put("admob", com.android.sdk.ads.AdmobRewardedVideoAd.class);

        //dfp
        bannerAds.put("dfp", com.android.sdk.ads.DfpBannerAd.class);
        interstitialAds.put("dfp", com.android.sdk.ads.DfpInterstitialAd.class);
        nativeAds.put("dfp", com.android.sdk.ads.DfpNativeAd.class);
        videoAds.put("dfp", com.android.sdk.ads.DfpRewardedVideoAd.class);

        //mopub
        bannerAds.put("mopub", com.android.sdk.ads.MopubBannerAd.class);
        interstitialAds.put("mopub", com.android.sdk.ads.MopubInterstitialAd.class);
        videoAds.put("mopub", com.android.sdk.ads.MopubRewardedVideoAd.class);

        //unity
        bannerAds.put("unity", UnityBannerAd.class);
        // The "unity" interstitial entry is backed by a video ad class, so an interstitial request
        // for that source yields that video ad.
        interstitialAds.put("unity", UnityVideoAd.class);
        videoAds.put("unity", UnityRewardedVideoAd.class);

        //tracker
        analyserClasses.put("facebook", FacebookAnalytics.class);
        analyserClasses.put("google", GoogleAnalyticsTracker.class);
        analyserClasses.put("firebase", FirebaseAnalyticsTracker.class);
    }

    /**
     * Only the four listed types have a table. Any other AdType value, such as NONE, gives null,
     * which create treats as no match.
     */
    private HashMap<String, Class<? extends AdBase>> getRegistry(AdType type) {
        switch (type) {
            case BANNER:
                return bannerAds;
            case INTERSTITIAL:
                return interstitialAds;
            case VIDEO:
                return videoAds;
            case NATIVE:
                return nativeAds;
        }
        return null;
    }

    public AdBase create(com.android.sdk.base.AdType adType, Context context, String adSource, String placement, JSONObject config, com.android.client.AdListener listener) {
        try {
            HashMap<String, Class<? extends AdBase>> map = getRegistry(adType);
            if (map != null) {
                Class<? extends AdBase> cl = map.get(adSource);
                if (cl != null) {
                    // newInstance needs an accessible no-argument constructor. If it fails or
                    // initialize throws, the Throwable is caught below, the half-built object is
                    // dropped and null is returned.
                    AdBase b = cl.newInstance();
                    b.initialize(context, adSource, adType, placement, config, listener);
                    return b;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * adSource is also passed to init() as its platform. Returns null when the source is unknown
     * or creation fails.
     */
    public BaseAnalyser createAnalyser (Context context, String adSource, JSONObject config) {
        try {
            Class<? extends BaseAnalyser> cl = analyserClasses.get(adSource);
            if (cl != null) {
                BaseAnalyser b = cl.newInstance();
                b.init(context, adSource, config);
                return b;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    public static AdFactory getInstance() {
        return INSTANCE;
    }
}
