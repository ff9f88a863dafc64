// Stand-in for Twitter Kit's Twitter (com.twitter.sdk:twitter-core, not served): a plain sign-in stand-in,
// it keeps the configuration and talks to no server.
package com.twitter.sdk.android.core;

public class Twitter {

    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }

    static TwitterConfig config() {
        return config;
    }
}
