/*
 * Wraps an AdBase chosen by a subclass. initAd runs first, so a delegate it assigns is initialized
 * in the same call with the same arguments. A delegate assigned later is not initialized by this
 * class.
 */
package com.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

/**
 * Hands every lifecycle and callback call to an inner AdBase. With no delegate, calls do nothing,
 * load() and isReady() are false, and the ad type is NONE.
 */
public abstract class DelegatingAd extends AdBase {

    /**
     * Assigned by the subclass. The wrapper's own AdBase state is never set up, because initialize
     * here does not call super.
     */
    protected AdBase delegate;

    @Override
    public void initialize(Context context, String adSource, final AdType adType, String placement, JSONObject config, com.android.client.AdListener listener) {
        // Order matters: initAd must run before the null check so that a delegate created there
        // gets the same context, type, placement, config and listener.
        initAd(context, adSource, adType, placement, config, listener);
        if (delegate != null) {
            delegate.initialize(context, adSource, adType, placement, config, listener);
        }
    }

    protected abstract void initAd(Context context, String adSource, final AdType adType, String placement, JSONObject config, com.android.client.AdListener listener);

    /**
     * The callbacks below go only to the delegate and skip the wrapper's own AdBase handlers, so
     * any listener notification comes from the delegate.
     */
    @Override
    public void onShowFailed(String msg) {
        if (delegate != null) {
            delegate.onShowFailed(msg);
        }
    }

    @Override
    public void onShown() {
        if (delegate != null) {
            delegate.onShown();
        }
    }

    @Override
    public void onAdOpened() {
        if (delegate != null) {
            delegate.onAdOpened();
        }
    }

    @Override
    public void onReward(boolean isValidClicked) {
        if (delegate != null) {
            delegate.onReward(isValidClicked);
        }
    }

    @Override
    public void onLoadFailed(String msg) {
        if (delegate != null) {
            delegate.onLoadFailed(msg);
        }
    }

    @Override
    public void onLoadSuccess() {
        if (delegate != null) {
            delegate.onLoadSuccess();
        }
    }

    @Override
    public void onAdClosed() {
        if (delegate != null) {
            delegate.onAdClosed();
        }
    }

    @Override
    public void onAdClicked() {
        if (delegate != null) {
            delegate.onAdClicked();
        }
    }

    @Override
    public void close() {
        if (delegate != null) {
            delegate.close();
        }
    }

    @Override
    public boolean load() {
        // Short-circuits to false without a delegate, so controllers treat the wrapper as neither
        // loadable nor ready.
        return delegate != null && delegate.load();
    }

    @Override
    public boolean isReady() {
        return delegate != null && delegate.isReady();
    }

    @Override
    public AdType getAdType() {
        return delegate != null ? delegate.getAdType() : AdType.NONE;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (delegate != null) {
            delegate.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void resume() {
        if (delegate != null) {
            delegate.resume();
        }
    }

    @Override
    public void show() {
        if (delegate != null) {
            delegate.show();
        }
    }

    @Override
    public void destroy() {
        if (delegate != null) {
            delegate.destroy();
        }
    }

    @Override
    public void pause() {
        if (delegate != null) {
            delegate.pause();
        }
    }

    @Override
    public void attachActivity(Activity activity) {
        if (delegate != null) {
            delegate.attachActivity(activity);
        }
    }

    @Override
    public void release() {
        if (delegate != null) {
            delegate.release();
        }
    }

}
