/*
 * Sends events to Firebase Analytics, turning collection on at init and fetching the shared
 * FirebaseAnalytics instance on every call instead of keeping one. Each call passes the event to
 * the base class first, and any error from Firebase is printed and swallowed.
 */
package com.android.sdk.analytics;

import android.content.Context;
import android.os.Bundle;

import com.android.sdk.base.BaseAnalyser;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class FirebaseAnalyticsTracker extends BaseAnalyser {

    @Override
    public void init(Context context, String platform, JSONObject config) {
        super.init(context, platform, config);

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
    }

    @Override
    public void logEvent(String eventName) {
        super.logEvent(eventName);

        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventName, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(String eventName, String paramName, String value, long num) {
        super.logEvent(eventName, paramName, value, num);

        try {
            // The bundle stays null unless both name and value are given, so such events go out
            // without parameters; num is never sent.
            Bundle params = null;
            if (paramName != null && value != null) {
                params = new Bundle();
                params.putString(paramName, value);
            }
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
            mFirebaseAnalytics.logEvent(eventName, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
