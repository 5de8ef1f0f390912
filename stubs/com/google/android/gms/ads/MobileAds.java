/* Stand-in for Google Mobile Ads (not served here): it starts nothing and reaches no network. */
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {

    public static void initialize(Context context) {
    }

    public static void initialize(Context context, String applicationId) {
    }
}
