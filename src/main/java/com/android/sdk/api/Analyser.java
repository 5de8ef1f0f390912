/*
 * AnalyticsManager calls every configured Analyser with each event it logs and each activity
 * resume it receives.
 */
package com.android.sdk.api;

import android.app.Activity;

/**
 * One analytics tracker.
 */
public interface Analyser {

    void logEvent(String eventName);

    void logEvent(String category, String action, String label, long value);

    void onActivityResumed(Activity activity);
}
