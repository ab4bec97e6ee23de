/* Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings (called members only). */
package com.google.firebase.remoteconfig;

public final class FirebaseRemoteConfigSettings {
    public final long minimumFetchIntervalInSeconds;
    public final long fetchTimeoutInSeconds;

    FirebaseRemoteConfigSettings(long minimumFetchIntervalInSeconds, long fetchTimeoutInSeconds) {
        this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
        this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
    }

    public static final class Builder {
        /**
         * A value that is never set stays 0 here, where Firebase's builder starts from a 12-hour
         * minimum fetch interval and a 60-second fetch timeout.
         */
        private long minimumFetchIntervalInSeconds;
        private long fetchTimeoutInSeconds;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            minimumFetchIntervalInSeconds = seconds;
            return this;
        }

        public Builder setFetchTimeoutInSeconds(long seconds) {
            fetchTimeoutInSeconds = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(minimumFetchIntervalInSeconds, fetchTimeoutInSeconds);
        }
    }
}
