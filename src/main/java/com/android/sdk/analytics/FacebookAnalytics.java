/*
 * Forwards analytics events to Facebook's AppEventsLogger and fetches a deferred app link once,
 * storing its referrer in AdConfig. The logger is created in the SDK's init callback, so events
 * logged before that callback runs reach the base class but are dropped here.
 */
package com.android.sdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.android.util.LogUtil;
import com.android.sdk.a.AdConfig;
import com.android.sdk.base.BaseAnalyser;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;

import org.json.JSONObject;

public class FacebookAnalytics extends BaseAnalyser {
    private AppEventsLogger logger;
    private boolean deepLinkHandled;

    @Override
    public void init(Context context, String platform, JSONObject config) {
        super.init(context, platform, config);

        // key comes from the base init; with no key the logger stays null, and every Facebook call
        // in this class is skipped.
        if (key != null) {
            FacebookSdk.setAutoLogAppEventsEnabled(true);
            if (LogUtil.isDebug()) {
                FacebookSdk.setIsDebugEnabled(true);
                FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);
            }
            FacebookSdk.sdkInitialize(context, new FacebookSdk.InitializeCallback() {
                @Override
                public void onInitialized() {
                    logger = AppEventsLogger.newLogger(context, key);
                }
            });
        }
    }

    @Override
    public void logEvent(String eventName) {
        super.logEvent(eventName);

        if (logger == null) {
            return;
        }
        try {
            logger.logEvent(eventName);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventName, String paramName, String value, long num) {
        super.logEvent(eventName, paramName, value, num);

        if (logger == null) {
            return;
        }
        try {
            // A parameter is attached only when both its name and its value are non-null; num is
            // never sent to Facebook.
            if (paramName != null && value != null) {
                Bundle params = new Bundle();
                params.putString(paramName, value);
                logger.logEvent(eventName, params);
            } else {
                logger.logEvent(eventName);
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResumed(final Activity activity) {
        super.onActivityResumed(activity);

        // Every resume logs the activity's canonical class name as an event of its own.
        logEvent(activity.getClass().getCanonicalName());

        // The flag is set before the asynchronous fetch so that later resumes do not start a
        // second one; once a referrer is stored, no fetch starts at all.
        if (!deepLinkHandled && AdConfig.getInstance().getFacebookReferrer() == null) {
            deepLinkHandled = true;
            AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    deepLinkHandled = true;
                    if (appLinkData != null) {
                        // 处理appLinkData
                        String link = appLinkData.getTargetUri().toString();
                        String referrer = link.substring(link.indexOf("&") + 1);
                        referrer = referrer.toLowerCase();
                        AdConfig.getInstance().setFacebookReferrer(referrer);
                    }
                }
            });
        }
    }
}
