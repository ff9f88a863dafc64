// Stand-in for Twitter Kit's SessionManager (twitter-core, not served): the plain sign-in stand-in never signs
// anyone in, so there is no active session.
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    public T getActiveSession() {
        return null;
    }
}
