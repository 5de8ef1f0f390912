/*
 * The ad kinds that the layer can name.
 */
package com.android.sdk.base;

public enum AdType {
    NONE, BANNER, INTERSTITIAL, VIDEO, NATIVE, SPLASH
}
