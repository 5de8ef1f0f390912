/* Stand-in for Google Ad Manager requests (not served here): an AdRequest under the Ad Manager name. */
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdapter;

/**
 * Holds only a wrapped AdRequest of network extras, with no getter, unlike Google's
 * PublisherAdRequest, which exposes getNetworkExtrasBundle.
 */
public final class PublisherAdRequest {

    private final AdRequest request;

    private PublisherAdRequest(AdRequest request) {
        this.request = request;
    }

    public static final class Builder {
        private final AdRequest.Builder request = new AdRequest.Builder();

        public Builder addNetworkExtrasBundle(Class<? extends MediationAdapter> adapter, Bundle bundle) {
            request.addNetworkExtrasBundle(adapter, bundle);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(request.build());
        }
    }
}
