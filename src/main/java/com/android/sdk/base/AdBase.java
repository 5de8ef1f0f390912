/*
 * Holds the shared state and listener routing for one ad placement. initialize copies config; load
 * gates new requests by id, an in-flight flag and a throttle; subclasses report back through the
 * load, show and close callbacks, each of which updates the flags before forwarding. A listener
 * that is an EventTracker receives callbacks carrying placement, type and source, and any other
 * listener gets the plain AdListener method.
 */
package com.android.sdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import com.android.client.AdListener;
import com.android.client.EventTracker;
import com.android.util.LogUtil;
import com.android.sdk.callback.ActivityCallback;

import org.json.JSONObject;

/**
 * Base of every ad placement. load() starts a load, onLoadSuccess sets ready, and onShown clears
 * ready and sets showing. Load and auto-close timers run beside this.
 */
public abstract class AdBase extends AdListener implements ActivityCallback {

    protected String adSize;
    protected String adSource;
    protected AdType adType;
    protected String placement;
    protected Context context;
    protected JSONObject config;
    protected String adId;
    protected AdListener listener;
    /**
     * Read through isReady, which subclasses may override to poll their SDK first.
     */
    private boolean ready;
    protected boolean loading;
    protected boolean showing;
    private CountDownTimer loadTimer;
    private CountDownTimer autoCloseTimer;
    private long lastLoadTime;
    /**
     * Milliseconds, and also the minimum gap between two accepted load calls.
     */
    protected long loadTimeout = 10000;
    /**
     * Milliseconds after the last accepted load beyond which updateReady gives up on a load that
     * is still not ready.
     */
    protected long showTimeout = 30000;

    public void initialize(Context context, String adSource, AdType adType, String placement, JSONObject config, AdListener listener) {
        this.adSource = adSource;
        this.adType = adType;
        this.placement = placement;
        this.context = context;
        this.config = config;
        this.listener = listener;
        // optString returns an empty string rather than null for a missing key, so adId stays null
        // only when config itself is null.
        if (config != null) {
            adId = config.optString("id");
            adSize = config.optString("size");
        }

        LogUtil.log(String.format("%s%s: [%s]: [%s] onCreate : %s",
                adSource, adType, placement, getClass().getSimpleName(), adId == null ? "" : adId));
    }

    @Override
    public boolean load() {
        // Subclasses call super.load and ask their SDK for an ad only when it returns true.
        if (adId == null) {
            onLoadFailed("id is null");
            return false;
        } else if (loading) {
            return false;
        } else {
            long curTime = System.currentTimeMillis();
            // lastLoadTime starts at 0, so the first call always passes. A second call 4000 ms
            // after an accepted one fails and tells the listener to wait 10 seconds.
            if (curTime - lastLoadTime > loadTimeout) {
                lastLoadTime = curTime;
                loading = true;
                ready = false;
                LogUtil.log(String.format("%s%s: [%s]: load : %s", adSource, adType, placement, adId == null ? "" : adId));
                return true;
            } else {
                onLoadFailed("load too frequently, please wait " + (loadTimeout / 1000)
                        + " seconds to reload!");
                return false;
            }
        }
    }

    @Override
    public boolean isReady() {
        return ready;
    }

    /**
     * Turns a subclass's polled readiness into load callbacks: a true answer while loading
     * completes the load, while a false one fails it only after more than showTimeout since the
     * load began, e.g. still not ready at 31000 ms. The flag is stored either way.
     */
    protected final void updateReady(boolean ready) {
        if (loading) {
            if (ready) {
                onLoadSuccess();
            } else if (System.currentTimeMillis() - lastLoadTime > showTimeout) {
                onLoadFailed("load timeout over " + showTimeout);
            }
        }
        this.ready = ready;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void show() {
        // Reset so that the auto-close timer a subclass starts next closes the ad unless onShown
        // sets this first.
        showing = false;
    }

    @Override
    public void pause() {

    }

    public AdType getAdType() {
        return adType;
    }

    @Override
    public void attachActivity(Activity activity) {
        context = activity;
    }

    /**
     * Clearing adId makes any later load fail with "id is null" until initialize runs again.
     */
    public void release() {
        config = null;
        adId = null;
        adSize = null;
        context = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.log(String.format("%s%s: [%s]: onActivityResult", adSource, adType, placement));
    }

    @Override
    public void resume() {

    }

    @Override
    public void onAdClicked() {
        LogUtil.log(String.format("%s%s: [%s]: onAdClicked", adSource, adType, placement));
        if (listener != null) {
            if (listener instanceof EventTracker) {
                ((EventTracker) listener).onAdClicked(placement, adType.toString(), adSource);
            } else {
                listener.onAdClicked();
            }
        }
    }

    @Override
    public void onAdClosed() {
        LogUtil.log(String.format("%s%s: [%s]: onAdClosed", adSource, adType, placement));
        showing = false;
        if (listener != null) {
            if (listener instanceof EventTracker) {
                ((EventTracker) listener).onAdClosed(placement, adType.toString(), adSource);
            } else {
                listener.onAdClosed();
            }
        }
    }

    @Override
    public void onLoadError() {
        onLoadFailed("");
    }

    /**
     * Cancels a pending load timer and clears both flags, so a later load is accepted again once
     * the throttle allows it.
     */
    public void onLoadFailed(String msg) {
        LogUtil.log(String.format("%s%s: [%s]: onAdLoadFails, err = %s", adSource, adType, placement, msg));
        cancelLoadTimeout();
        loading = false;
        ready = false;
        if (listener != null) {
            if (listener instanceof EventTracker) {
                ((EventTracker) listener).onAdLoadFailed(placement, adType.toString(), adSource);
            } else {
                listener.onLoadError();
            }
        }
    }

    @Override
    public void onLoadSuccess() {
        LogUtil.log(String.format("%s%s: [%s]: onAdLoadSuccess", adSource, adType, placement));
        cancelLoadTimeout();
        // A success that arrives with no load in flight, for example after a timeout already
        // failed it, is logged but neither sets ready nor reaches the listener.
        if (loading) {
            loading = false;
            ready = true;
            if (listener != null) {
                if (listener instanceof EventTracker) {
                    ((EventTracker) listener).onAdLoaded(placement, adType.toString(), adSource);
                } else {
                    listener.onLoadSuccess();
                }
            }
        }
    }

    @Override
    public void onReward(boolean finish) {
        LogUtil.log(String.format("%s%s: [%s]: onAdReward", adSource, adType, placement));
    }

    @Override
    public void onShown() {
        LogUtil.log(String.format("%s%s: [%s]: onAdShow", adSource, adType, placement));
        cancelAutoClose();
        // A shown ad is consumed, so a new load is needed before the next show.
        ready = false;
        showing = true;
        if (listener != null) {
            if (listener instanceof EventTracker) {
                ((EventTracker) listener).onAdShown(placement, adType.toString(), adSource);
            } else {
                listener.onShown();
            }
        }
    }

    @Override
    public void close() {
        // close reports through the show-failure path; subclasses call it both when a show cannot
        // start and when the auto-close timer fires.
        onShowFailed("");
    }

    public void onShowFailed(String msg) {
        LogUtil.log(String.format("%s%s: [%s]: onAdShowFails, err = %s",
                adSource, adType, placement, msg));
        cancelAutoClose();
        ready = false;
        showing = false;
        if (listener != null) {
            if (listener instanceof EventTracker) {
                ((EventTracker) listener).onAdShowFailed(placement, adType.toString(), adSource);
            } else {
                listener.close();
            }
        }
    }

    /**
     * Gives the ad 5 seconds to call onShown; if showing is still false then, close runs, which in
     * subclasses also finishes the ad activity.
     */
    protected void startAutoClose() {
        cancelAutoClose();
        autoCloseTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    if (!showing) {
                        autoCloseTimer = null;
                        close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        autoCloseTimer.start();
    }


    private void cancelAutoClose() {
        if (autoCloseTimer != null) {
            autoCloseTimer.cancel();
            autoCloseTimer = null;
        }
    }

    /**
     * The argument is in seconds and shadows the millisecond field, e.g. 15 gives a 15000 ms
     * timer. If it ends while isReady is false, the load fails with "timeout!".
     */
    protected void startLoadTimeout(int loadTimeout) {
        cancelLoadTimeout();

        loadTimer = new CountDownTimer(loadTimeout * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    // isReady may be a subclass override that polls its SDK, so this check can
                    // itself complete the load through updateReady.
                    if (!isReady()) {
                        loadTimer = null;
                        onLoadFailed("timeout!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        loadTimer.start();
    }

    private void cancelLoadTimeout() {
        if (loadTimer != null) {
            loadTimer.cancel();
            loadTimer = null;
        }
    }
}
