package com.android.sdk.base;

import com.android.sdk.core.AnalyticsManager;

public class VideoAdStrategy extends BaseAdController {
    @Override
    public AdType getAdType() {
        return AdType.VIDEO;
    }

    @Override
    public void onAdLoaded(String token, String vendor, String adunit){
        super.onAdLoaded(token, vendor, adunit);

        AnalyticsManager.getInstance().logEvent("sdk_video_show", "platform", adunit, 0L);
    }

    @Override
    public void onAdClicked(String token, String vendor, String adunit) {
        super.onAdClicked(token, vendor, adunit);

        AnalyticsManager.getInstance().logEvent("sdk_video_click", "platform", adunit, 0L);
    }
}
