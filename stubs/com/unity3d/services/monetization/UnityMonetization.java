/* Stand-in for Unity Ads (not served here): initialisation hands on to UnityAds. */
package com.unity3d.services.monetization;

import android.app.Activity;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public final class UnityMonetization {

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        UnityAds.initialize(activity, gameId, listener);
    }
}
