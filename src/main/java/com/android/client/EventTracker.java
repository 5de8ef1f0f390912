/*
 * Extends AdListener with one hook per ad event, each receiving the placement, ad type and network
 * name. Every method body is empty, so a subclass overrides only the events it needs and the
 * others do nothing.
 */
package com.android.client;

public class EventTracker extends AdListener {

    /**
     * 广告对象展示成功
     */
    public void onAdShown(String placement, String adType, String networkName) {
    }

    /**
     * 广告对象加载失败
     */
    public void onAdFailed(String placement, String adType, String networkName) {
    }

    /**
     * 广告对象点击
     */
    public void onAdClicked(String placement, String adType, String networkName) {
    }

    /**
     * 广告对象展示失败或已关闭
     */
    public void onAdShowFailed(String placement, String adType, String networkName) {
    }

    /**
     * 广告对象关闭
     */
    public void onAdClosed(String placement, String adType, String networkName) {
    }

    /**
     * 广告对象加载成功
     */
    public void onAdLoaded(String placement, String adType, String networkName) {
    }

    /**
     * 广告对象加载失败
     */
    public void onAdLoadFailed(String placement, String adType, String networkName) {
    }

}
