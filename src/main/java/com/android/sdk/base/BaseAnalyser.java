/*
 * Base for analytics trackers built by AdFactory.createAnalyser. init stores the context, the
 * platform and the config's "key" and logs them, while the three logging hooks do nothing until a
 * subclass overrides them.
 */
package com.android.sdk.base;

import android.app.Activity;
import android.content.Context;

import com.android.util.LogUtil;

import org.json.JSONObject;

public abstract class BaseAnalyser implements com.android.sdk.api.Analyser {

    protected String platform;
    protected String key;
    protected Context context;

    /**
     * config must be non-null. The platform is the tracker's source name from
     * AdFactory.createAnalyser.
     */
    public void init(Context context, String platform, JSONObject config) {
        this.context = context;
        this.platform = platform;
        // A missing "key" leaves key as an empty string, since optString returns "" for absent
        // names.
        key = config.optString("key");

        LogUtil.log(platform + "analyse onCreate : " + (key == null ? "" : key));
    }

    @Override
    public void logEvent(String eventName) {

    }

    @Override
    public void logEvent(String category, String action, String label, long value) {

    }

    @Override
    public void onActivityResumed(Activity activity) {

    }
}
