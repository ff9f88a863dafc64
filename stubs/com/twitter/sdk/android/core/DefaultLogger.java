// Stand-in for Twitter Kit's DefaultLogger (twitter-core, not served): the log level it was given.
package com.twitter.sdk.android.core;

public class DefaultLogger {

    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
