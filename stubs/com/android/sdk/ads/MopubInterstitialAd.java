/* Stand-in for the MoPub interstitial adapter: MoPub is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.AdBase;

public class MopubInterstitialAd extends AdBase {

    @Override
    public boolean load() {
        if (super.load()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
