/* Stand-in for Google Mobile Ads (not served here): the key of a request's network extras. */
package com.google.android.gms.ads.mediation;

public interface MediationAdapter {
}
