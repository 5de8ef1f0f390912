/* Stand-in for Unity Ads (not served here): the callbacks of a full-screen placement. */
package com.unity3d.ads;

public interface IUnityAdsListener {

    void onUnityAdsStart(String placementId);

    void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

    void onUnityAdsError(String placementId, String message);
}
