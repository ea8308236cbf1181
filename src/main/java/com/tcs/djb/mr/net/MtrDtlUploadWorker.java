/*
 * Runs as background work that pushes locally stored meter details to a REST endpoint and records
 * for each row whether the upload went through. doWork loads rows from the meter detail DAO and
 * posts each one's meter number, model and KNO as a JSON body through the shared Volley queue. It
 * returns success right after queueing, without waiting for any reply. The response and error
 * listeners later set the entity's uploaded flag and persist it on a single-thread executor shared
 * by all instances, so those writes run one at a time.
 */
package com.tcs.djb.mr.net;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tcs.djb.mr.db.AppDataBase;
import com.tcs.djb.mr.db.entities.MtrDtlEntity;
import com.tcs.djb.mr.util.RequestSingleton;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class MtrDtlUploadWorker extends Worker {

    /**
     * Being static, every worker instance and every callback queue their updates on this same
     * single thread, in submission order.
     */
    private static final ExecutorService DB_EXECUTOR = Executors.newSingleThreadExecutor();

    private Context context;

    public MtrDtlUploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.context = context;
    }

    @NonNull
    @Override
    public ListenableWorker.Result doWork() {

        // doWork runs off the main thread, so this direct Room query is allowed here, unlike in
        // the callbacks. The rows returned for the false argument are the ones sent.
        List<MtrDtlEntity> list = AppDataBase.getInstance(context).mtrDtlDao().getNewMtrDtlList(false);
        if (list.size() > 0) {
            for (final MtrDtlEntity entity : list) {
                JSONObject params = new JSONObject();
                // If building the body throws, only this entity is skipped and the loop moves on
                // to the next one.
                try {
                    params.put("badgeNbr", entity.getMtrNumber());
                    params.put("modelCd", entity.getMtrModel());
                    params.put("kno", entity.getKno());

                    JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, "https://meterread.example/MRWebServiceRestApi/rest/meterMakeRestApi/meterMakeService",
                            params, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // A reply without a boolean status makes getBoolean throw, and the
                                // catch below handles it. Both that case and status false leave
                                // the stored row unchanged.
                                boolean status = response.getBoolean("status");
                                if (status) {
                                    Log.e("mtr dtl success", "true");
                                    // The flag is set on the captured entity before the queued
                                    // update writes that entity to the database.
                                    entity.setUploaded(true);
                                    // Volley delivers callbacks on the main thread, and Room
                                    // rejects database access there by default. The update
                                    // therefore runs on a shared background executor.
                                    DB_EXECUTOR.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            AppDataBase.getInstance(context).mtrDtlDao().updateMtrDtl(entity);
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // On a network or HTTP error the flag is written as false, so the row
                            // stays marked as not uploaded.
                            entity.setUploaded(false);
                            DB_EXECUTOR.execute(new Runnable() {
                                @Override
                                public void run() {
                                    AppDataBase.getInstance(context).mtrDtlDao().updateMtrDtl(entity);
                                }
                            });
                        }
                    });

                    // Each attempt waits 5000 ms, with Volley's default retry count and backoff
                    // multiplier.
                    request.setRetryPolicy(new DefaultRetryPolicy(5000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    RequestSingleton.getInstance(context).addToRequestQueue(request);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // Success is reported whatever the requests' outcome, since they finish later on the
        // queue. An empty list also ends here with success.
        return ListenableWorker.Result.success();
    }

    @Override
    public void onStopped() {
        super.onStopped();
    }
}
