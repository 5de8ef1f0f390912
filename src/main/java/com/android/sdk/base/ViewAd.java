/*
 * Ad shown inside the app's own layout: bindView wraps the network's view in an AdData with this
 * ad's placement and source, and getAdView reads it back. A closed ad reloads at most once per
 * minute.
 */
package com.android.sdk.base;

import android.view.View;

public abstract class ViewAd extends AdBase {

    private AdData adData;
    private long lastRefresh;

    public void bindView(View adView) {
        adData = new AdData(adView, placement, adSource);
    }

    public final View getAdView() {
        if (adData != null) {
            return adData.getView();
        }
        return null;
    }

    public AdData getAdData() {
        return adData;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();

        // 距上次刷新超过一分钟才重新加载
        long t = System.currentTimeMillis();
        if (t - lastRefresh > 60 * 1000) {
            lastRefresh = t;

            load();
        }
    }
}
