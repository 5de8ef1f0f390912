/* Stand-in for the AdMob rewarded video adapter: AdMob is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.ListenerAd;

public class AdmobRewardedVideoAd extends ListenerAd {

    @Override
    public boolean load() {
        if (super.load()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
