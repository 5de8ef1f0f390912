/* Stand-in for the MoPub banner adapter: MoPub is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.ViewAd;

public class MopubBannerAd extends ViewAd {

    @Override
    public boolean isLoaded() {
        if (super.isLoaded()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
