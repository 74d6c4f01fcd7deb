// Stand-in for Google Play services, which no registry reached here serves: makes the markers' images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    public static final float HUE_BLUE = 240.0f;

    public static BitmapDescriptor defaultMarker(float hue) {
        return new BitmapDescriptor(0, hue);
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, 0);
    }
}
