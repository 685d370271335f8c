/*
 * Reports whether GPS is on by checking that the secure setting listing allowed location providers
 * contains "gps".
 */
package com.daldeto.gts.model;

import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;

public class GpsTest {

    LocationManager locationManager;

    public static boolean isGPSEnabled (Context mContext) {
        String locationProviders = Settings.Secure.getString(mContext
                        .getContentResolver(),
                Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        // A substring test, so "network,gps" yields true and "network" yields false.
        if (locationProviders.contains("gps")) {
            return true;
        } else {
            return false;
        }
    }
}
