// Stand-in for Google Play services, which no registry reached here serves: how often and how precisely to locate.
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    long interval = 3600000;
    int priority = PRIORITY_BALANCED_POWER_ACCURACY;

    /**
     * Accepts negatives; Play services throws IllegalArgumentException.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    // Android's LocationManager takes no fastest interval
    public LocationRequest setFastestInterval(long millis) {
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
