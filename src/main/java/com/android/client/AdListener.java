package com.android.client;

/**
 * Callbacks of an ad. Every body is empty, so a subclass overrides only what it needs.
 */
public class AdListener {

    public void onLoaded() {
    }

    public void onLoadSuccess() {
    }

    public void onLoadError() {
    }

    public void onFailed() {
    }

    public void onLoadFailed() {
    }

    public void onShown() {
    }

    public void onImpression() {
    }

    public void onOpened() {
    }

    public void onAdOpened() {
    }

    public void onClicked() {
    }

    public void onAdClicked() {
    }

    public void onLeftApplication() {
    }

    public void onReward(boolean finish) {
    }

    public void onClosed(boolean isValidClicked) {
    }

    public void onAdClosed() {
    }

    public void close() {
    }
}
