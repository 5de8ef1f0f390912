/* Stand-in for the AdMob native adapter: AdMob is not served here, so every load reports no fill. */
package com.android.sdk.ads;

import android.view.ViewGroup;

import com.android.sdk.base.NativeAdBase;
import com.android.sdk.base.NativeAdData;

public class AdmobNativeAd extends NativeAdBase {

    @Override
    public boolean load() {
        if (super.load()) {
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
