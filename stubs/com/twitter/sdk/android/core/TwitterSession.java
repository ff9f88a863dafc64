// Stand-in for Twitter Kit's TwitterSession (twitter-core, not served): a signed-in user's session.
package com.twitter.sdk.android.core;

public class TwitterSession {
}
