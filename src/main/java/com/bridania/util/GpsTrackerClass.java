package com.bridania.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

/**
 * The device's last known location. Call getLocation, then canGetLocation, getLatitude and
 * getLongitude. One instance, bound to the context of the first getInstance call.
 */
public class GpsTrackerClass {

    private static GpsTrackerClass instance;

    private Context context;
    private boolean canGetLocation = false;
    private double latitude;
    private double longitude;

    private GpsTrackerClass(Context context) {
        this.context = context;
    }

    public static GpsTrackerClass getInstance(Context context) {
        if (instance == null) {
            instance = new GpsTrackerClass(context);
        }
        return instance;
    }

    /**
     * Reads the last known location of the enabled providers, network first, then GPS. Latitude
     * and longitude keep their former values (0 at first) when no provider knows a location.
     */
    public void getLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        canGetLocation = isGpsEnabled || isNetworkEnabled;

        try {
            Location location = null;
            if (isNetworkEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location == null && isGpsEnabled) {
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
        } catch (SecurityException e) {
            // The location permission is not granted
            e.printStackTrace();
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /**
     * Tells that location is off and offers the location settings. Safe to call from any thread
     * (JavaScript interface calls don't run on the UI thread): the dialog is shown on the UI
     * thread.
     */
    public void showSettingsAlert() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(context)
                        .setTitle("Location Settings")
                        .setMessage("Location is turned off. Do you want to turn it on in the settings?")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        })
                        .show();
            }
        });
    }
}
