/*
 * Interstitial controller: the BaseAdController waterfall for AdType.INTERSTITIAL, plus an
 * analytics event for each shown and each clicked ad. Each event is logged after the listener has
 * been notified and is tagged with the network name.
 */
package com.android.sdk.base;

import com.android.sdk.core.AnalyticsManager;

public class InterstitialAd extends BaseAdController {

    @Override
    public AdType getAdType() {
        return AdType.INTERSTITIAL;
    }

    @Override
    public void onAdShown(String placement, String adType, String networkName) {
        super.onAdShown(placement, adType, networkName);
        AnalyticsManager.getInstance().logEvent("sdk_inter_show", "platform", networkName, 0L);
    }

    @Override
    public void onAdClicked(String placement, String adType, String networkName) {
        super.onAdClicked(placement, adType, networkName);
        AnalyticsManager.getInstance().logEvent("sdk_inter_click", "platform", networkName, 0L);
    }
}
