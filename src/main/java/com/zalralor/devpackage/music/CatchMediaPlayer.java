/*
 * Contract for passing a Boolean catch-up flag to an implementer.
 */
package com.zalralor.devpackage.music;

public interface CatchMediaPlayer {

    void catchUpMediaPlayer(Boolean catchUp);
}
