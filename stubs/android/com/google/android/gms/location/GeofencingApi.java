// Stand-in for Google Play services, which no registry reached here serves: keeps the geofences added,
// by request id as the real one does; this device watches none of them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.LinkedHashMap;
import java.util.Map;

public class GeofencingApi {
    public final Map<String, Geofence> geofences = new LinkedHashMap<>();

    /**
     * Returns nothing; Play services returns a PendingResult.
     */
    public synchronized void addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        for (Geofence geofence : request.getGeofences()) {
            geofences.put(geofence.getRequestId(), geofence);
        }
    }
}
