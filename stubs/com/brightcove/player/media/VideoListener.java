// Stand-in for the Brightcove player's VideoListener (not served): the answer of Catalog.findVideoByID.
package com.brightcove.player.media;

import com.brightcove.player.model.Video;

public abstract class VideoListener {

    public abstract void onVideo(Video video);

    public abstract void onError(String error);
}
