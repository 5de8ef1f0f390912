/* Stand-in for the Ad Manager native adapter: Ad Manager is not served here, so every load reports no fill, as AdMob's does. */
package com.android.sdk.ads;

public class DfpNativeAd extends AdmobNativeAd {
}
