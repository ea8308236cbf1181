// Stand-in for the Firebase analytics library (com.google.firebase.analytics.FirebaseAnalytics): logs the calls, keeps nothing.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
		Log.i("FirebaseAnalytics", "logEvent " + name + " " + params);
	}

	public void setAnalyticsCollectionEnabled(boolean enabled) {
		Log.i("FirebaseAnalytics", "setAnalyticsCollectionEnabled " + enabled);
	}
}
