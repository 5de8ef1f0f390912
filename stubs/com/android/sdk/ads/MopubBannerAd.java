/* Stand-in for the MoPub banner adapter: MoPub is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.ViewAd;

public class MopubBannerAd extends ViewAd {

    @Override
    public boolean load() {
        if (super.load()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
