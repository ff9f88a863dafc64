package com.zalralor.constants;

/** States the media player service reports to its observers. */
public enum MediaPlayerStates {
    LOADING, PLAYING, PAUSED, COMPLETED, IDLE, REFRESH_TITLE, DESTROYED, PLAY_NEXT, SHOW_NEXT, HIDE_NEXT, REWIND_MINUS, REWIND_PLUS
}
