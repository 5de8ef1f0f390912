/*
 * Video-ad controller that reports the VIDEO type and, after the base handling of each shown or
 * clicked callback, logs an analytics event with the network name under the platform parameter.
 */
package com.android.sdk.base;

import com.android.sdk.core.AnalyticsManager;

public class VideoAdStrategy extends BaseAdController {
    @Override
    public AdType getAdType() {
        return AdType.VIDEO;
    }

    @Override
    public void onAdShown(String placement, String adType, String networkName){
        super.onAdShown(placement, adType, networkName);

        AnalyticsManager.getInstance().logEvent("sdk_video_show", "platform", networkName, 0L);
    }

    @Override
    public void onAdClicked(String placement, String adType, String networkName) {
        super.onAdClicked(placement, adType, networkName);

        AnalyticsManager.getInstance().logEvent("sdk_video_click", "platform", networkName, 0L);
    }
}
