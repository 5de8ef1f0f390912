/*
 * Hands out one lazily created Handler bound to the main looper, so work posted through it runs on
 * the UI thread.
 */
package com.pridalor.music.player.offline.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler on the main looper.
 */
public final class MainHandler extends Handler {

    private static MainHandler instance;

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    /**
     * Synchronized, so concurrent first calls still build just one instance.
     */
    public static synchronized MainHandler getInstance() {
        if (instance == null) {
            instance = new MainHandler();
        }
        return instance;
    }

    public static MainHandler getHandler() {
        return getInstance();
    }
}
