package com.android.sdk.util;

/**
 * The user's consent to personalised ads. The app asks for none, so there is none.
 */
public final class ConsentUtils {

    public static boolean hasConsent() {
        return false;
    }
}
