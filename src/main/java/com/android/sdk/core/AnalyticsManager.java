/*
 * Builds the tracker list from the analyse config and fans out each call to every tracker in
 * config order. Until init has run the list is empty, so events go nowhere.
 */
package com.android.sdk.core;

import android.app.Activity;
import android.content.Context;

import com.android.sdk.api.Analyser;
import com.android.sdk.base.AdFactory;
import com.android.sdk.base.BaseAnalyser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends every event to each tracker of the "analyse" config, e.g. [{"platform": "firebase"}].
 */
public class AnalyticsManager {

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private final List<Analyser> analysers = new ArrayList<>();

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces the trackers; an item whose platform is unknown or fails to start is skipped.
     */
    public void init(Context context, JSONArray config) {
        // Clearing first makes a second init replace the trackers instead of adding to them.
        analysers.clear();
        for (int i = 0; i < config.length(); i++) {
            JSONObject item = config.optJSONObject(i);
            // Entries that are not JSON objects, such as a bare number, are skipped.
            if (item != null) {
                BaseAnalyser analyser = AdFactory.getInstance().createAnalyser(context, item.optString("platform"), item);
                if (analyser != null) {
                    analysers.add(analyser);
                }
            }
        }
    }

    public void logEvent(String eventName) {
        for (Analyser analyser : analysers) {
            analyser.logEvent(eventName);
        }
    }

    /**
     * The four values go unchanged to Analyser's four-argument logEvent, which names them
     * category, action, label and value.
     */
    public void logEvent(String eventName, String paramName, String value, long num) {
        for (Analyser analyser : analysers) {
            analyser.logEvent(eventName, paramName, value, num);
        }
    }

    public void onResume(Activity activity) {
        for (Analyser analyser : analysers) {
            analyser.onActivityResumed(activity);
        }
    }
}
