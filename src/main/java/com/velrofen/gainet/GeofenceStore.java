package com.velrofen.gainet;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;

// Hands the geofences to the location services once its client is connected
public class GeofenceStore implements GoogleApiClient.ConnectionCallbacks {
    private final Context mContext;
    private final GeofencingRequest mGeofencingRequest;
    private final GoogleApiClient mGoogleApiClient;

    public GeofenceStore(Context context, ArrayList<Geofence> geofences) {
        mContext = context;
        // The request keeps its own copy: the caller clears its list at the next refresh
        mGeofencingRequest = new GeofencingRequest.Builder().addGeofences(geofences).build();
        // Callbacks go on before connect(), so onConnected cannot be missed.
        mGoogleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .build();
        // This runs last because onConnected reads mGeofencingRequest, and a client may call back
        // before the constructor returns.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        // A transition opens the map
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, new Intent(mContext, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // Geofences can only be added through a connected client, so this is done here and not in
        // the constructor.
        LocationServices.GeofencingApi.addGeofences(mGoogleApiClient, mGeofencingRequest, pendingIntent);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }
}
