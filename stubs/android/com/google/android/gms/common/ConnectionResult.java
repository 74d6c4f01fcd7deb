// Stand-in for Google Play services, which no registry reached here serves: the result codes of a connection.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
