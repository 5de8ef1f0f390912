/* Stand-in for Firebase Remote Config (not served here): the fetch settings. */
package com.google.firebase.remoteconfig;

/**
 * Copies the builder's timeout (default 60 seconds) and flag; unlike Firebase, a negative timeout
 * does not throw here.
 */
public final class FirebaseRemoteConfigSettings {

    private final long fetchTimeoutInSeconds;
    private final boolean developerModeEnabled;

    private FirebaseRemoteConfigSettings(Builder builder) {
        fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        developerModeEnabled = builder.developerModeEnabled;
    }

    public static final class Builder {
        private long fetchTimeoutInSeconds = 60;
        private boolean developerModeEnabled;

        public Builder setFetchTimeoutInSeconds(long seconds) {
            fetchTimeoutInSeconds = seconds;
            return this;
        }

        public Builder setDeveloperModeEnabled(boolean enabled) {
            developerModeEnabled = enabled;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
