/*
 * Keeps the device's latest coordinates in the public static strings lat and lon, fed by the fused
 * location provider from Google Play services. getInstance hands out one shared tracker and
 * rebinds it to the Activity given in each call, so updateLocation uses the most recently passed
 * Activity for its settings dialog and listeners. updateLocation checks the location settings and
 * offers a resolution dialog when they can be fixed. It then replaces any earlier update callback
 * with a new one and also reads the last known location once. Both sources write lat and lon, so
 * whichever result arrives last wins, and both fields stay null until some location is delivered.
 */
package com.tcs.djb.mr.util;

import android.app.Activity;
import android.content.IntentSender;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public class LocationTracker {
    private static LocationTracker instance;
    private static int LOCATION_PERMISSION_REQUEST_CODE = 111;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private Activity activityContext;
    private LocationCallback mLocationCallback;
    /**
     * These hold String.valueOf of the double coordinates, are shared by every caller as static
     * fields, and are null until the first fix arrives.
     */
    public static String lat, lon;

    private LocationTracker(Activity activityContext) {
        this.activityContext = activityContext;
    }

    public static synchronized LocationTracker getInstance(Activity activityContext)
    {
        // The tracker is created once and is bound to the Activity passed in the latest call.
        if(instance == null)
        {
            instance = new LocationTracker(activityContext);

        }
        instance.activityContext = activityContext;

        return instance;
    }

    public void updateLocation() {
        mLocationRequest = LocationRequest.create();
        // The intervals are in milliseconds. Updates are wanted about every 300000 ms (5 minutes),
        // but they may come as often as every 60000 ms (1 minute) when location is available
        // sooner.
        mLocationRequest.setInterval(300000);
        mLocationRequest.setFastestInterval(60000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(activityContext);
        // The settings check runs asynchronously. Location updates are requested further down
        // without waiting for it, so updates may already be requested before the user answers any
        // dialog.
        final Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(activityContext, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
            }
        });

        task.addOnFailureListener(activityContext, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The dialog's outcome comes back to the bound Activity's onActivityResult
                        // under request code 11. This class does not handle that outcome, and a
                        // SendIntentException is swallowed.
                        resolvable.startResolutionForResult(activityContext, 11);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });

        // Each call to updateLocation removes the previous callback, then makes a new client and
        // adds a new callback.
        if (mFusedLocationClient != null && mLocationCallback != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        // A fresh client is fetched on every call. The old callback must therefore be removed
        // through the old client above, before this field is overwritten.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(activityContext);

        // The callback is stored in the field as it is registered, so the next call to
        // updateLocation can remove exactly this registration.
        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        if (locationResult != null) {
                            // Only getLastLocation of the result is used, so when one result
                            // carries several fixes, only the newest one updates lat and lon.
                            lat = String.valueOf(locationResult.getLastLocation().getLatitude());
                            lon = String.valueOf(locationResult.getLastLocation().getLongitude());
                            Log.e("location tracker", lat + " -- " + lon);
                        }
                    }

                    @Override
                    public void onLocationAvailability(LocationAvailability availability) {
                        super.onLocationAvailability(availability);
                    }
                },
                null
        );


        // This seeds lat and lon from the cached last location without waiting for a fresh update.
        // The location is null when none is cached, and in that case the fields are left as they
        // were.
        mFusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>(){
            @Override
            public void onSuccess(Location location)
            {   if (location != null) {
                lat = String.valueOf(location.getLatitude());
                lon = String.valueOf(location.getLongitude());
                Log.e("location tracker 2", lat + " -- " + lon);
            }
            }
        });
   }

}
