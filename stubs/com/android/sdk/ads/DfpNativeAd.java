/* Stand-in for the Ad Manager native adapter: Ad Manager is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import android.view.ViewGroup;

import com.android.sdk.base.NativeAdBase;
import com.android.sdk.base.NativeAdData;

public class DfpNativeAd extends NativeAdBase {

    @Override
    public boolean isLoaded() {
        if (super.isLoaded()) {
            onLoadFailed("no fill");
        }
        return false;
    }

    @Override
    protected NativeAdData extractData(Object data) {
        return null;
    }

    @Override
    protected void onViewInflated(ViewGroup parentView) {
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
