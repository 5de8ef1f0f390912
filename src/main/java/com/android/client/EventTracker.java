package com.android.client;

/**
 * Every callback is empty, so a subclass overrides only the events it needs; each receives an id,
 * event and source string.
 */
public class EventTracker extends AdListener {

    /**
     * 广告对象加载成功
     */
    public void onAdLoaded(String id, String event, String source) {
    }

    /**
     * 广告对象加载失败
     */
    public void onAdFailed(String id, String event, String source) {
    }

    /**
     * 广告对象点击
     */
    public void onAdClicked(String id, String event, String source) {
    }

    /**
     * 开始展示广告对象
     */
    public void onAdOpened(String id, String event, String source) {
    }

    /**
     * 广告对象关闭
     */
    public void onAdClosed(String id, String event, String source) {
    }

    /**
     * 广告对象显示成功
     */
    public void onAdImpression(String id, String event, String source) {
    }

    /**
     * 应用离开
     */
    public void onAdLeftApplication(String id, String event, String source) {
    }

}
