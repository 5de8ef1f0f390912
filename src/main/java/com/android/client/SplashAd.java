package com.android.client;

/**
 * A splash ad that AdsFacade loads and shows once when an activity is created.
 */
public interface SplashAd {

    void load(String placement);

    void show();
}
