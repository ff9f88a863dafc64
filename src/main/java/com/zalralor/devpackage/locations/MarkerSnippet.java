package com.zalralor.devpackage.locations;

/**
 * What a location's marker carries in its snippet (as JSON): its picture and name,
 * which the map's info window (LocationsBalloonOverlayView) shows.
 */
public class MarkerSnippet {

    private String imageUrl;
    private String name;

    public MarkerSnippet(String imageUrl, String name) {
        this.imageUrl = imageUrl;
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}
