/* Stand-in for the Ad Manager rewarded video adapter: Ad Manager is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.ListenerAd;

public class DfpRewardedVideoAd extends ListenerAd {

    @Override
    public boolean load() {
        if (super.load()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
