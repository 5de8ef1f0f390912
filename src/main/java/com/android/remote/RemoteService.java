package com.android.remote;

import com.android.installreferrer.api.ReferrerDetails;

/**
 * What the install referrer service tells about this install.
 */
public class RemoteService {

    private final ReferrerDetails details;

    RemoteService(ReferrerDetails details) {
        this.details = details;
    }

    public String getInstallReferrer() {
        return details.getInstallReferrer();
    }
}
