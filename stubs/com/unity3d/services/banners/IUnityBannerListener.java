/* Stand-in for Unity Ads (not served here): the callbacks of a banner placement. */
package com.unity3d.services.banners;

import android.view.View;

public interface IUnityBannerListener {

    void onUnityBannerLoaded(String placementId, View view);

    void onUnityBannerError(String placementId, String message);
}
