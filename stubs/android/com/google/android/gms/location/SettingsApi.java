// Stand-in for Google Play services, which no registry reached here serves: tells whether the device's
// location settings let the requests be served, asking Android's LocationManager.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

public class SettingsApi {

    /**
     * Returns a boolean; Play services returns a PendingResult.
     */
    public boolean checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.requests) {
            if (!FusedLocationProviderApi.manager(client).isProviderEnabled(FusedLocationProviderApi.provider(locationRequest))) {
                return false;
            }
        }
        return true;
    }
}
