// Stand-in for the Firebase crash report library (com.google.firebase.crashlytics.FirebaseCrashlytics): logs the calls, keeps nothing.
package com.google.firebase.crashlytics;

import android.util.Log;

public class FirebaseCrashlytics {
	public static FirebaseCrashlytics getInstance() {
		return new FirebaseCrashlytics();
	}

	public void setCrashlyticsCollectionEnabled(boolean enabled) {
		Log.i("FirebaseCrashlytics", "setCrashlyticsCollectionEnabled " + enabled);
	}

	public void recordException(Throwable throwable) {
		Log.e("FirebaseCrashlytics", "recordException", throwable);
	}
}
