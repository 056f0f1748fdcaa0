// Stand-in for TwitterCore (Fabric kit, not served here): the kit object given to Fabric.with.
package com.twitter.sdk.android.core;

public class TwitterCore {

    private final TwitterAuthConfig authConfig;

    public TwitterCore(TwitterAuthConfig authConfig) {
        this.authConfig = authConfig;
    }

    public TwitterAuthConfig getAuthConfig() {
        return authConfig;
    }
}
