package com.tcs.djb.mr.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue of the app, made on first use from the application context.
 */
public class RequestSingleton {
	private static RequestSingleton instance;
	private final RequestQueue requestQueue;

	private RequestSingleton(Context context) {
		requestQueue = Volley.newRequestQueue(context.getApplicationContext());
	}

	public static synchronized RequestSingleton getInstance(Context context) {
		if (instance == null) {
			instance = new RequestSingleton(context);
		}
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		requestQueue.add(request);
	}
}
