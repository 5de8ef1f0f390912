/* Stand-in for Google Mobile Ads (not served here): a request with its network extras. */
package com.google.android.gms.ads;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.MediationAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only network extras, keyed by adapter class, with no getter, unlike Google's AdRequest,
 * which exposes getNetworkExtrasBundle.
 */
public final class AdRequest {

    private final Map<Class<? extends MediationAdapter>, Bundle> extras;

    private AdRequest(Map<Class<? extends MediationAdapter>, Bundle> extras) {
        this.extras = extras;
    }

    public static final class Builder {
        private final Map<Class<? extends MediationAdapter>, Bundle> extras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapter, Bundle bundle) {
            extras.put(adapter, bundle);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(extras);
        }
    }
}
