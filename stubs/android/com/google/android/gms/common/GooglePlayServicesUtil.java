// Stand-in for Google Play services, which no registry reached here serves: the stand-ins are always there.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed at SUCCESS, unlike Play services, which checks the installed services.
        return ConnectionResult.SUCCESS;
    }

    // Never needed, as the services are always available here
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
