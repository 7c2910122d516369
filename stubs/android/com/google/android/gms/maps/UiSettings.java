/*
 * Stand-in for the Google Maps SDK's UiSettings (see SupportMapFragment).
 */
package com.google.android.gms.maps;

public class UiSettings {

    private final GoogleMap map;
    boolean allGesturesEnabled = true;

    UiSettings(GoogleMap map) {
        this.map = map;
    }

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
        map.show();
    }
}
