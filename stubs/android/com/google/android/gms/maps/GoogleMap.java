/*
 * Stand-in for the Google Maps SDK's GoogleMap (see SupportMapFragment): it keeps the camera,
 * the markers and the gesture setting, and writes them as text into the fragment's box.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final TextView box;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<Marker> markers = new ArrayList<Marker>();
    private CameraUpdate camera;

    GoogleMap(TextView box) {
        this.box = box;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The text box has no markers to click, so the listener is never called. */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        show();
        return marker;
    }

    void show() {
        StringBuilder text = new StringBuilder("Map");
        if (camera != null) {
            text.append(" at ").append(format(camera.target)).append(", zoom ").append(camera.zoom);
        }
        text.append(uiSettings.allGesturesEnabled ? ", gestures on" : ", gestures off");
        for (Marker marker : markers) {
            text.append("\nMarker: ").append(marker.getTitle()).append(" at ").append(format(marker.getPosition()));
        }
        box.setText(text);
    }

    private static String format(LatLng position) {
        return position.latitude + ", " + position.longitude;
    }
}
