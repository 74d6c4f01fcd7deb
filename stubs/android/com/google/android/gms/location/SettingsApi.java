// Stand-in for Google Play services, which no registry reached here serves: tells whether the device's
// location settings let the requests be served, asking Android's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsApi {

    public boolean checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        for (LocationRequest locationRequest : request.requests) {
            if (!manager.isProviderEnabled(FusedLocationProviderApi.provider(locationRequest))) {
                return false;
            }
        }
        return true;
    }
}
