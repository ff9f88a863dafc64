/*
 * Contract for a media player layout: lifecycle calls, visibility, a remembered playing flag, and
 * optional reload listeners.
 */
package com.zalralor.mediaplayer;

public interface IMediaPlayerLayout {

    void loadSettings();
    void attach();
    void cleanup();

    void setLayoutVisibility(int visibility);

    /**
     * Listener methods default to no-ops, so implementations need not support reloading.
     */
    default void setReloadDataListener(MediaPlayerLayout.ReloadDataListener reloadDataListener) {}

    default void removeReloadDataListener() {}

    boolean wasPlaying();

    void setWasPlaying(boolean wasPlaying);

    void updateMusicSettings();

    void reattach();
}
