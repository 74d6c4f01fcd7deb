// Stand-in for Google Play services, which no registry reached here serves: the geofences to add.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
    private final List<Geofence> geofences;

    private GeofencingRequest(List<Geofence> geofences) {
        this.geofences = geofences;
    }

    public List<Geofence> getGeofences() {
        return geofences;
    }

    public static class Builder {
        private final List<Geofence> geofences = new ArrayList<>();

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        /**
         * Builds even when empty; Play services throws IllegalArgumentException.
         */
        public GeofencingRequest build() {
            return new GeofencingRequest(geofences);
        }
    }
}
