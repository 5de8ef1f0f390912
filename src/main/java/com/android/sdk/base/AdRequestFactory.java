/*
 * Builds Google Mobile Ads requests, plain and publisher, that ask for non-personalized ads
 * whenever ConsentUtils reports no consent, by attaching an extras bundle with npa set to 1 for
 * the mediation adapter class.
 */
package com.android.sdk.base;

import android.os.Bundle;

import com.android.sdk.util.ConsentUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

public final class AdRequestFactory {
    private static Bundle createNpaBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    public static AdRequest createAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder();
        // With consent the request carries no extras, and the network's default ad selection
        // applies.
        if (!ConsentUtils.hasConsent()) {
            builder.addNetworkExtrasBundle(MediationAdapter.class, createNpaBundle());
        }
        return builder.build();
    }

    public static PublisherAdRequest createPublisherAdRequest() {
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        if (!ConsentUtils.hasConsent()) {
            builder.addNetworkExtrasBundle(MediationAdapter.class, createNpaBundle());
        }
        return builder.build();
    }
}
