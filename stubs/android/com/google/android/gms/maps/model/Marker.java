/*
 * Stand-in for the Google Maps SDK's Marker (see SupportMapFragment).
 */
package com.google.android.gms.maps.model;

public class Marker {

    private final String id;
    private final MarkerOptions options;

    public Marker(String id, MarkerOptions options) {
        this.id = id;
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return options.getTitle();
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    /** The map's text box lists every marker's title already. */
    public void showInfoWindow() {
    }
}
