/*
 * Picks a ready banner from the controller's ads and returns its AdData, marking it shown only
 * when that data carries a view.
 */
package com.android.sdk.base;

import android.widget.RelativeLayout;

public class BannerAd extends BaseAdController {

    /**
     * Static, so every BannerAd instance shares the last banner picked, and a call that finds none
     * ready resets it to null.
     */
    private static ViewAd currentBanner;
    private final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

    public BannerAd() {

    }

    public AdData showReadyBanner() {
        currentBanner = (ViewAd) findReadyAd();
        if (currentBanner != null) {
            AdData adData = currentBanner.getAdData();
            if (adData != null && adData.getView() != null) {
                currentBanner.onShown();
            }

            return adData;
        }
        return null;
    }

    @Override
    public AdType getAdType() {
        return AdType.BANNER;
    }
}
