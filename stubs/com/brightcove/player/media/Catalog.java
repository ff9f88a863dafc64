// Stand-in for the Brightcove player's Catalog (not served): a plain stand-in for the video platform, with no
// network; every lookup answers with an error.
package com.brightcove.player.media;

public class Catalog {

    private final String token;

    public Catalog(String token) {
        this.token = token;
    }

    public void findVideoByID(String videoId, VideoListener listener) {
        listener.onError("Brightcove catalog not available: video " + videoId);
    }
}
