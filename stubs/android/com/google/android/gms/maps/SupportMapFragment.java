/*
 * Stand-in for the Google Maps SDK's SupportMapFragment. The real map is drawn by Google Play
 * services, which no machine here has, so its onMapReady never comes. This fragment's view is a
 * plain box that lists, as text, what the map holds.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView box = new TextView(inflater.getContext());
        box.setBackgroundColor(Color.parseColor("#E8F0E0"));
        box.setTextColor(Color.BLACK);
        map = new GoogleMap(box);
        return box;
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
