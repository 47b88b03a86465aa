// Stand-in for the real SDK, which is not served.
package com.es;

import android.app.Activity;

public class ESActivity {
	public static Activity activity;

	public static void onCreate(Activity a) {
		activity = a;
	}

	public static void onPause(Activity a) {
	}

	public static void onResume(Activity a) {
	}

	public static void onDestroy(Activity a) {
	}
}
