/*
 * Treats a click as an unverified reward: onAdClicked runs the normal click handling and then
 * onReward(false). Each reward reaches the listener as a close, with the reward flag passed only
 * to a plain AdListener.
 */
package com.android.sdk.base;

import com.android.client.EventTracker;

public abstract class ListenerAd extends AdBase {

    @Override
    public void onAdClicked() {
        super.onAdClicked();
        onReward(false);
    }

    @Override
    public void onReward(boolean isValidClicked) {
        super.onReward(isValidClicked);

        if (listener != null) {
            if (listener instanceof EventTracker) {
                ((EventTracker) listener).onAdClosed(placement, adType.toString(), adSource);
            } else {
                listener.onClosed(isValidClicked);
            }
        }
    }
}
