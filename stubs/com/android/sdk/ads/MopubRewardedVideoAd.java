/* Stand-in for the MoPub rewarded video adapter: MoPub is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.ListenerAd;

public class MopubRewardedVideoAd extends ListenerAd {

    @Override
    public boolean load() {
        if (super.load()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
