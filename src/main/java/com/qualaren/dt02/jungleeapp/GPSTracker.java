/*
 * Reads the device's last known position and turns it into coordinates or a one-line postal
 * address, without asking for fresh updates. Every getter calls getLocation afresh, which prefers
 * the GPS provider's cached fix and falls back to the network provider's. When neither provider
 * has a fix, the getters return 0 or an empty string. canGetLocation only reports whether either
 * provider is switched on, and showSettingsAlert offers the location settings screen.
 */
package com.qualaren.dt02.jungleeapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GPSTracker {

    private final Context mContext;
    private final LocationManager locationManager;

    public GPSTracker(Context context) {
        mContext = context;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * True when GPS or network is enabled. It says nothing about whether a cached fix exists, so
     * getLatitude can still return 0 after this returns true.
     */
    public boolean canGetLocation() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private Location getLocation() {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location == null) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
        return location;
    }

    public double getLatitude() {
        Location location = getLocation();
        // Without a fix this returns 0 rather than throwing.
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude() {
        Location location = getLocation();
        return location == null ? 0 : location.getLongitude();
    }

    public String getCompleteAdress() {
        Location location = getLocation();
        if (location == null) {
            return "";
        }
        try {
            // Asks for at most one match. A lookup failure surfaces as IOException, which the
            // catch below turns into an empty string.
            List<Address> addresses = new Geocoder(mContext, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addresses == null || addresses.isEmpty()) {
                return "";
            }
            Address address = addresses.get(0);
            StringBuilder line = new StringBuilder();
            // Joins every address line with ", ", e.g. lines "12 Main St" and "Springfield" give
            // "12 Main St, Springfield". A max index of -1, meaning no lines, skips the loop and
            // yields "".
            for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                line.append(i == 0 ? "" : ", ").append(address.getAddressLine(i));
            }
            return line.toString();
        } catch (IOException e) {
            return "";
        }
    }

    public void showSettingsAlert() {
        new AlertDialog.Builder(mContext)
                .setTitle("GPS settings")
                .setMessage("GPS is not enabled. Do you want to go to settings menu?")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings. Nothing here checks afterwards
                        // whether a provider was turned on.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
