/* Stand-in for the Ad Manager banner adapter: Ad Manager is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import com.android.sdk.base.ViewAd;

public class DfpBannerAd extends ViewAd {

    @Override
    public boolean isLoaded() {
        if (super.isLoaded()) {
            onLoadFailed("no fill");
        }
        return false;
    }
}
