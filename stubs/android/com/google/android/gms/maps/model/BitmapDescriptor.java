// Stand-in for Google Play services, which no registry reached here serves: a marker's image: a drawable
// resource, or the default marker in a hue.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    final int resourceId;
    final float hue;

    BitmapDescriptor(int resourceId, float hue) {
        this.resourceId = resourceId;
        this.hue = hue;
    }
}
