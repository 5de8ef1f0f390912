/* Stand-in for the AdMob interstitial adapter: AdMob is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.AdBase;

public class AdmobInterstitialAd extends AdBase {

    @Override
    public boolean load() {
        if (super.load()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
