// Stand-in for the Firebase app library (com.google.firebase.FirebaseApp): logs the call, keeps nothing.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
	public static FirebaseApp initializeApp(Context context) {
		Log.i("FirebaseApp", "initializeApp " + context.getPackageName());
		return new FirebaseApp();
	}
}
