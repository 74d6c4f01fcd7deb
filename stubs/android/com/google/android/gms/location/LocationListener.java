// Stand-in for Google Play services, which no registry reached here serves: receives the device's locations.
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
    void onLocationChanged(Location location);
}
