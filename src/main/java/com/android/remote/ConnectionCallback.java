package com.android.remote;

/**
 * Told how connecting to the install referrer service ended, and when it drops.
 */
public interface ConnectionCallback {

    void onSetupFinished(int responseCode);

    void onServiceDisconnected();
}
