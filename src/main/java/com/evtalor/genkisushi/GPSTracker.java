/*
 * Holds the device's latest known position from the LocationManager. Without the fine-location
 * permission the constructor stops early and the position stays null. With the permission, it
 * tries GPS and then the network provider, registers for updates and takes the cached fix.
 * onLocationChanged replaces that fix, and stopUsingGPS unregisters.
 */
package com.evtalor.genkisushi;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import androidx.core.content.ContextCompat;

/**
 * Asks Android's LocationManager for the device's location, from the GPS or the network provider.
 * Without the location permission it cannot get one.
 */
public class GPSTracker implements LocationListener {
    
    LocationManager locationManager;
    Location location;
    
    public GPSTracker(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        
        // Network is used only when GPS is disabled or had no cached fix. Updates are requested
        // with a 60000 ms minimum interval and a 10 m minimum distance.
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (location == null && locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 60000, 10, this);
                location = locationManager.getLastKnownLocation(provider);
            }
        }
    }
    
    public boolean canGetLocation() {
        return location != null;
    }
    
    /**
     * Dereferences location, so callers check canGetLocation() first.
     */
    public double getLatitude() {
        return location.getLatitude();
    }
    
    public double getLongitude() {
        return location.getLongitude();
    }
    
    public void stopUsingGPS() {
        locationManager.removeUpdates(this);
    }
    
    @Override
    public void onLocationChanged(Location location) {
        this.location = location;
    }
}
