/*
 * Sends one consumer's route sequence to the remote route service as a JSON POST and logs whether
 * it was accepted. doInBackground only builds the request and adds it to the shared Volley queue
 * from RequestSingleton. It therefore returns before the server replies, and the listeners run
 * later.
 */
package com.tcs.djb.mr.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tcs.djb.mr.model.ConsumerDetails;
import com.tcs.djb.mr.util.RequestSingleton;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteSeqUpdateAsyncTask extends AsyncTask<ConsumerDetails, Void, Void> {
    private Context context;

    public RouteSeqUpdateAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(ConsumerDetails... consumerDetails) {
        JSONObject jsonBody = new JSONObject();
        try {
            // Only the first ConsumerDetails is read; any further arguments are ignored.
            jsonBody.put("kno", consumerDetails[0].getKno());
            jsonBody.put("routeSequence", consumerDetails[0].getRtSeqNo());


            JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                    "https://rms.example/RMSApp/rest/Services/Consumer/updateRouteSeq",
                    jsonBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        // A reply without a "message" key throws JSONException, which is caught
                        // and printed; replies with any other message are not logged.
                        if(response.get("message").equals("Success")){
                            Log.e("route updated success","true");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("route updated failed","false");
                        }
                    });
            int socketTimeout = 5000;//5 seconds
            // Each attempt waits 5000 ms, with one retry and the default backoff multiplier.
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            jsonObjReq.setRetryPolicy(policy);

            RequestSingleton.getInstance(context).addToRequestQueue(jsonObjReq);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
