/* Stand-in for Unity Ads (not served here): it opens no ad activity of its own. */
package com.unity3d.services.ads.api;

import android.app.Activity;

public final class AdUnit {

    public static Activity getAdUnitActivity() {
        return null;
    }
}
