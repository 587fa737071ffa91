/*
 * Wraps the Android LocationManager to hand out one current Location, preferring the network
 * provider and falling back to GPS. All location state is held in static fields, so the cached
 * instance from initialize and any instance built directly share it. getCurrentLocation
 * unregisters this listener, getLocation registers it again and reads the provider's last known
 * fix, and onLocationChanged replaces the stored fix as updates arrive on the main thread.
 */
package com.torrarex.fomobility.services;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

public class LocationProviderService implements LocationListener {
    static LocationManager locationManager;
    static Location mLocation;
    static String gpsProvider;
    static String networkProvider;
    static boolean isGPS, isNetwork;
    static double latitude; // latitude
    static double longitude; // longitude
    static double altitude;
    private Context mContext;

    private static LocationProviderService mLocationProviderService;

    /**
     * Overwrites the shared static fields on every run; isGPS and isNetwork are read only here and
     * are never refreshed later.
     */
    public LocationProviderService(Context context) {
        mContext = context;
        networkProvider = LocationManager.NETWORK_PROVIDER;
        gpsProvider = LocationManager.GPS_PROVIDER;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        isGPS = locationManager.isProviderEnabled(gpsProvider);
        isNetwork = locationManager.isProviderEnabled(networkProvider);
        new Criteria();
    }

    public static LocationProviderService initialize(Context context) {
        if (mLocationProviderService == null) {
            mLocationProviderService = new LocationProviderService(context);
        }
        return mLocationProviderService;
    }

    @Override
    public void onLocationChanged(Location location) {
        mLocation = location;
    }

    /**
     * Network enabled returns the network's last known fix, and GPS alone with nothing stored
     * reads GPS. GPS alone with a stored fix, or no provider enabled, returns the stored fix and
     * leaves the listener unregistered.
     */
    public Location getCurrentLocation() {
        locationManager.removeUpdates(this);
        if (isGPS || isNetwork) {
            // If Network is enabled
            if (isNetwork) {
                return getLocation(networkProvider);
            }
            // If GPS is enabled
            else if (isGPS) {
                //Only update from GPS if the Network does not provide a location
                if (mLocation == null) {
                    return getLocation(gpsProvider);
                }
            }
        }
        return mLocation;
    }

    /**
     * Registers for updates at most every 60000 ms and 10 m on the main looper, then replaces the
     * stored fix with the last known one, even with null; the coordinate fields change only for a
     * non-null fix.
     */
    @SuppressWarnings({"ResourceType"})
    public Location getLocation(String provider) {
        // Request location updates from the given provider
        locationManager.requestLocationUpdates(provider, 60000, 10, this,
                Looper.getMainLooper());

        // Get the location from the given provider
        if (locationManager != null) {
            mLocation = locationManager.getLastKnownLocation(provider);
            if (mLocation != null) {
                altitude = mLocation.getAltitude();
                latitude = mLocation.getLatitude();
                longitude = mLocation.getLongitude();
            }
        }
        return mLocation;
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }
}
