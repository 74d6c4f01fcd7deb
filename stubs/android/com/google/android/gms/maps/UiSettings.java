// Stand-in for Google Play services, which no registry reached here serves: the map's controls.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean compassEnabled;
    private boolean zoomControlsEnabled;

    public void setCompassEnabled(boolean enabled) {
        compassEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
    }
}
