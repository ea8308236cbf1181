/*
 * Runs as a WorkManager job that copies the last known GPS position into the static latitude and
 * longitude strings of LocationTracker, where other code can read them. doWork reports success
 * whether or not a position was found.
 */
package com.tcs.djb.mr.net;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.tcs.djb.mr.util.LocationTracker;

public class UpdateLocationWorker extends Worker {


    private Context context;

    public UpdateLocationWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);

        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        updateGPSLoc();
        return ListenableWorker.Result.success();

    }

    public void updateGPSLoc() {
        Log.e("location","triggered");

        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        // Reads only the cached fix from the GPS provider, without requesting a new one.
        Location locationGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

        // No GPS fix available yet
        if (locationGPS == null) {
            return;
        }

        // Coordinates are stored as decimal strings; when no fix exists, the previous values stay
        // as they were.
        LocationTracker.lat = String.valueOf(locationGPS.getLatitude());
        LocationTracker.lon = String.valueOf(locationGPS.getLongitude());

        Log.e("location",LocationTracker.lat +" -- "+LocationTracker.lon);
    }
}
