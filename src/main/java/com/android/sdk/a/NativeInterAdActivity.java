/*
 * Shows a native ad's view in its own activity. start parks the view, the ad and the fullscreen
 * choice in static fields. onCreate takes them, sets the view as content and clears the fields.
 * onShown is sent when the view is shown, and onAdClosed when the activity is destroyed.
 */
package com.android.sdk.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.sdk.base.NativeAdBase;

/**
 * Shows a native ad's view full screen. It closes on FinishReceiverHelper's broadcast and then
 * reports the ad closed.
 */
public class NativeInterAdActivity extends AbsActivity {

    /**
     * A View cannot travel in an Intent, so start hands it over through these static fields.
     */
    private static View pendingView;
    private static NativeAdBase pendingAd;
    private static boolean pendingFullScreen;

    private NativeAdBase ad;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void start(Context context, View adView, NativeAdBase ad, boolean fullScreen) {
        pendingView = adView;
        pendingAd = ad;
        pendingFullScreen = fullScreen;
        Intent intent = new Intent(context, NativeInterAdActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing is pending when the activity is created again after the fields were cleared, so
        // there is nothing to show and it closes at once.
        if (pendingView == null || pendingAd == null) {
            finish();
            return;
        }
        if (pendingFullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // A view can have only one parent, so it is detached from its old parent before
        // setContentView adopts it.
        if (pendingView.getParent() != null) {
            ((ViewGroup) pendingView.getParent()).removeView(pendingView);
        }
        setContentView(pendingView);
        ad = pendingAd;
        pendingView = null;
        pendingAd = null;
        registerReceiver(finishReceiver, new IntentFilter(FinishReceiverHelper.action(this)));
        ad.onShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ad is set only on the path that also registered the receiver. So the unregister is
        // always paired, and onAdClosed fires only for an ad that was shown.
        if (ad != null) {
            unregisterReceiver(finishReceiver);
            ad.onAdClosed();
        }
    }
}
