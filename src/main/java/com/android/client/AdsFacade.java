/*
 * Static entry point that an activity calls when it is created and at each lifecycle step: it
 * loads a JSON configuration, uses it to start the ad networks, analytics and payment, and passes
 * lifecycle events and ad requests on to AdController. onActivityCreate runs initializeSdk, which
 * loads the config once and hands it to applyConfig, and then runs initializeAds, which passes the
 * "ads" section to AdController. The classes share static state: config, options, and the MoPub
 * and Unity app ids that applyConfig records and onActivityCreate uses and then clears.
 * initializeSdk must run before initializeAds, which does nothing while config is null.
 */
package com.android.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.alarm.AlarmManager;
import com.android.util.ActivityHelper;
import com.android.util.AppUtil;
import com.android.util.LogUtil;
import com.android.util.MessageBus;
import com.android.util.StorageUtil;
import com.android.sdk.a.AdConfig;
import com.android.sdk.base.AdData;
import com.android.sdk.core.AdController;
import com.android.sdk.core.AnalyticsManager;
import com.android.sdk.payment.PaymentProcessor;
import com.android.sdk.util.RemoteConfigManager;
import com.android.sdk.ads.AdManager;
import com.google.android.gms.ads.MobileAds;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.common.logging.MoPubLog;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.monetization.UnityMonetization;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdsFacade {

    /**
     * Objects supplied by the caller: onActivityCreate loads and shows splashAd once, and
     * applyConfig passes paymentParams to the payment processor.
     */
    public static class SdkOptions {
        /**
         * 闪屏广告实例
         */
        SplashAd splashAd;
        /**
         * 付款实现参数
         */
        PaymentCallback paymentParams;
    }

    /*--------------- 常用变量 -----------------*/
    private static boolean adsInitialized;
    public static boolean sdkEnabled;
    /**
     * Replaced on every onActivityCreate call; initializeSdk creates an empty instance only when
     * it is still null, so that applyConfig can read paymentParams.
     */
    private static SdkOptions options;
    /**
     * A non-null value marks the SDK as initialized, so initializeSdk skips all of its work once
     * this is set.
     */
    private static JSONObject config;
    /**
     * When set, applyConfig creates an instance through the no-argument constructor and
     * initializes it with the "payment" section.
     */
    private static Class<? extends PaymentProcessor> paymentHandlerClass;
    private static PaymentProcessor paymentProcessor;
    /**
     * Set from init.mopub.appid by applyConfig; onActivityCreate uses it once with the activity if
     * MoPub still reports that it is not initialized, then clears it.
     */
    private static String mopubAppId;
    /**
     * Recorded by applyConfig only; Unity is actually initialized in onActivityCreate, which then
     * clears the id.
     */
    private static String unityAppId;

    /*--------------- 初始化 -----------------*/

    /**
     * 初始化广告管理器
     */
    public static void onActivityCreate(Activity activity) {
        // Empty options mean that no splash ad is shown and the payment processor receives null
        // parameters.
        onActivityCreate(activity, new SdkOptions());
    }

    /**
     * 初始化广告管理器
     */
    public static void onActivityCreate(Activity activity, final SdkOptions sdkOptions) {
        LogUtil.log(activity.getLocalClassName() + " onCreate!");
        // Set before initializeSdk runs, because initializeSdk creates default options only when
        // this field is null.
        options = sdkOptions;
        ActivityHelper.attach(activity);
        // The debug flag changes only when the launch intent carries the extra; without it the
        // earlier setting stays.
        if (activity.getIntent().hasExtra("debug")) {
            LogUtil.setDebug(activity, activity.getIntent().getBooleanExtra("debug", false));
        }
        AppUtil.init(activity, "android", ".cache");
        // Must come before initializeAds, which needs the config that this call loads.
        initializeSdk(activity);
        initializeAds();
        AlarmManager.setup(activity);
        MoPub.onCreate(activity);
        if (mopubAppId != null && !MoPub.isSdkInitialized()) {
            SdkConfiguration configuration = new SdkConfiguration.Builder(mopubAppId).withLogLevel(MoPubLog.LogLevel.DEBUG).build();
            MoPub.initializeSdk(activity, configuration, null);
            LogUtil.log("mopub preInitialize activity : " + mopubAppId);
            mopubAppId = null;
        }
        if (unityAppId != null && !UnityAds.isInitialized()) {
            UnityMonetization.initialize(activity, unityAppId, AdManager.getUnityListener());
            LogUtil.log("unity preInitialize : " + unityAppId);
            unityAppId = null;
        }
        // The splash ad is shown at most once per SdkOptions object, because the field is cleared
        // after show.
        if (options != null && options.splashAd != null) {
            options.splashAd.load("");
            options.splashAd.show();
            options.splashAd = null;
        }
    }

    /**
     * 初始化SDK
     */
    public static void initializeSdk(Context context) {
        try {
            // Later calls do nothing once a config has loaded, so the first-open and app-open
            // events are logged once per process.
            if (config == null) {
                AppUtil.init(context, "android", ".cache");
                AppUtil.setMode(0);
                if (options == null) {
                    options = new SdkOptions();
                }
                // 加载应用配置
                config = loadConfig(context);
                // The Error is caught below and only printed, so config stays null, the next call
                // tries again, and initializeAds does nothing in the meantime.
                if (config == null) {
                    throw new Error("Initialize config failure!");
                }
                applyConfig(config);

                RemoteConfigManager.getInstance().applyDefaults(config);

                // A stored value of 0 means the app has never been opened: the current time is
                // saved and sdk_first_open is logged only that one time, while sdk_app_open is
                // logged on each initialization.
                long time = StorageUtil.getInstance().getLong("FIRST_OPEN", 0L);
                if (time <= 0) {
                    time = System.currentTimeMillis();
                    StorageUtil.getInstance().put("FIRST_OPEN", Long.valueOf(time));
                    AnalyticsManager.getInstance().logEvent("sdk_first_open");
                }
                AnalyticsManager.getInstance().logEvent("sdk_app_open");
                LogUtil.log(context + " onCreate!");
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * 加载配置
     */
    public static void applyConfig(JSONObject config) {
        if (config != null) {
            try {
                // Assigned first, so the config stays in place even if a later step throws.
                AdsFacade.config = config;
                JSONObject adsConfig = AdsFacade.config.optJSONObject("ads");
                if (adsConfig != null) {
                    // kpa defaults to 1 when the "ads" section omits it.
                    AdConfig.getInstance().setKpa(adsConfig.optInt("kpa", 1));
                }
                // 保存配置数据
                StorageUtil.getInstance().put("_CONFIG_", AdsFacade.config.toString());
                // 保存配置版本
                final int version = AdsFacade.config.optInt("ver", 0);
                // ver defaults to 0 when it is missing.
                AdConfig.getInstance().setConfigVersion(version);
                LogUtil.log("save config version : " + version);

                Context context = AppUtil.getContext();
                // Without an "init" section, AdMob, Unity and MoPub are all skipped, not just one
                // of them.
                JSONObject initParams = AdsFacade.config.optJSONObject("init");
                if (initParams != null) {
                    // 初始化admob
                    JSONObject admobParams = initParams.optJSONObject("admob");
                    if (admobParams != null) {
                        // optString with a null fallback returns null when "appid" is missing, and
                        // AdMob is then initialized without an id.
                        String appid = admobParams.optString("appid", null);
                        if (appid == null) {
                            MobileAds.initialize(context);
                        } else {
                            MobileAds.initialize(context, appid);
                        }
                    } else {
                        MobileAds.initialize(context);
                    }
                    LogUtil.log("admob initialize");
                    // 初始化unity
                    JSONObject unity = initParams.optJSONObject("unity");
                    if (unity != null) {
                        unityAppId = unity.optString("appid", null);
                        LogUtil.log("unity initialize : " + unityAppId);
                    }
                    // 初始化mopub
                    JSONObject mopubParams = initParams.optJSONObject("mopub");
                    if (mopubParams != null) {
                        mopubAppId = mopubParams.optString("appid", null);
                        // mopubAppId stays set after this call, so onActivityCreate initializes
                        // MoPub again with the activity only if isSdkInitialized is still false.
                        MoPub.initializeSdk(context, new SdkConfiguration.Builder(mopubAppId).withLogLevel(MoPubLog.LogLevel.DEBUG).build(), new SdkInitializationListener() {
                            @Override
                            public void onInitializationFinished() {
                                LogUtil.log("mopub has initialize!");
                                MessageBus.getInstance().post(2);
                            }
                        });
                        LogUtil.log("mopub initialize : " + mopubAppId);
                    }
                }
                // 初始化分析配置
                JSONArray analyseParams = AdsFacade.config.optJSONArray("analyse");
                if (analyseParams != null) {
                    AnalyticsManager.getInstance().init(context, analyseParams);
                }

                // 支付初始化
                if (paymentHandlerClass != null) {
                    // A new processor is created on each applyConfig call and replaces the
                    // previous one.
                    paymentProcessor = paymentHandlerClass.newInstance();
                    paymentProcessor.init(context,
                            AdsFacade.config.optJSONObject("payment"),
                            options.paymentParams);
                }
                LogUtil.log(context + " preInitialize!");
            } catch (Throwable t) {
                // Any failure here stops the remaining steps, so for example a failing MoPub init
                // also skips analytics and payment.
                t.printStackTrace();
                LogUtil.log(t.getLocalizedMessage());
            }
        }
    }

    /*----------- Ads Initialize ---------------*/

    /**
     * 初始化广告
     */
    public static void initializeAds() {
        // The flag is set only after AdController.init returns, so a call that throws leaves it
        // false and the next call retries.
        if (adsInitialized) {
            return;
        }
        // While config is null this returns without setting the flag.
        if (config != null) {
            try {
                Context context = AppUtil.getContext();
                // 执行广告初始化
                JSONObject adsParams = config.optJSONObject("ads");
                if (adsParams != null) {
                    AdController.getInstance().init(context, adsParams);
                }
                AnalyticsManager.getInstance().logEvent("sdk_init_ads");
                LogUtil.log(context + " initialize ads complete!");
                adsInitialized = true;
            } catch (Throwable t) {
                t.printStackTrace();
                LogUtil.log(t.getLocalizedMessage());
            }
        }

    }

    /**
     * 重置广告初始化状态，使得初始化接口可再次执行
     */
    public static void reset() {
        // The config is kept, so the next initializeAds call passes the same "ads" section to
        // AdController again.
        adsInitialized = false;
        AdController.getInstance().reset();
    }

    /**
     * 读取配置，应用版本升级后不使用已保存的配置
     */
    private static JSONObject loadConfig(Context context) {
        String configStr;
        if (config == null) {

            // For example, a stored _VERSION_ of 5 and a versionCode of 6 store 6 and ignore the
            // saved _CONFIG_, so the "cf" file is read instead; equal versions reuse the config
            // that applyConfig saved. On a first install the stored value is 0.
            int version = AppUtil.getInstance().versionCode;
            int configV = StorageUtil.getInstance().getInt("_VERSION_", 0);
            if (version > configV) {
                StorageUtil.getInstance().put("_VERSION_", Integer.valueOf(version));
                configStr = null;
            } else {
                configStr = StorageUtil.getInstance().getString("_CONFIG_", null);
            }
            if (configStr == null) {
                configStr = StorageUtil.getInstance().read("cf", true, false);
            }
            try {
                // If parsing fails, config stays null and initializeSdk then raises its
                // initialization error.
                config = new JSONObject(configStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return config;
    }

    /**
     * Used by getBanner and loadAd to decide whether AdController may be called.
     */
    private static boolean hasContext() {
        return AppUtil.getContext() != null;
    }

    /*---------------- Activity Lifecycle --------------------*/

    public static void onStart() {
        AdController.getInstance().onStart();
    }

    public static void onStop() {
        AdController.getInstance().onStop();
    }

    public static void onPause() {
        Activity currentActivity = AppUtil.getCurrentActivity();
        if (currentActivity != null) {
            LogUtil.log(currentActivity + " onPause!");
        }
        AdController.getInstance().onPause();
    }

    /**
     * A null activity is ignored completely; otherwise the activity is attached again, made
     * current, and the alarm is set up again on every resume.
     */
    public static void onResume(Activity activity) {
        if (activity != null) {
            LogUtil.log(activity + " onResume!");
            ActivityHelper.attach(activity);
            AppUtil.setCurrentActivity(activity);
            activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            AdController.getInstance().onResume(activity);
            AnalyticsManager.getInstance().onResume(activity);

            AlarmManager.setup(activity);
        }
    }

    public static void onRestart() {
        AdController.getInstance().onRestart();
    }

    public static void onBackground() {
        AdController.getInstance().onBackground();
    }

    public static void onDestroy() {
        if (AppUtil.getCurrentActivity() != null) {
            LogUtil.log(AppUtil.getCurrentActivity() + " onDestroy!");
        }
        AdController.getInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (AppUtil.getCurrentActivity() != null) {
            LogUtil.log(AppUtil.getCurrentActivity() + " onActivityResult!");
        }
        AdController.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /*-------------- AdsFacade --------------------*/

    public static View getBanner(String position) {
        // The position argument is not passed on; the banner is always requested for the "default"
        // placement.
        if (hasContext()) {
            AdData adData = AdController.getInstance().getBanner("default");
            if (adData != null) {
                return adData.getView();
            }
        }
        return null;
    }

    public static void loadAd(String position, AdListener callback) {
        // Without a context the callback still gets a result, onLoadFailed, right away; a null
        // callback is allowed.
        if (hasContext()) {
            AdController.getInstance().loadAd("default", callback);
        } else {
            if (callback != null) {
                callback.onLoadFailed();
            }
        }
    }

    public static void loadAd(String position) {
        loadAd(position, null);
    }

    public static void onPreload() {
    }

    public static void onClear() {
    }

    public static void logEvent(String event, String key) {

    }

    public static void onReward() {
    }
}
