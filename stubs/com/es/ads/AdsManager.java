// Stand-in for the real SDK, which is not served.
package com.es.ads;

import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import com.es.ESActivity;

public class AdsManager {
	public static int interstitialRequests;

	public static View createBannerView() {
		// Empty, so it takes no room in the banner frame.
		return new LinearLayout(ESActivity.activity);
	}

	public static void showInterstitial() {
		interstitialRequests++;
		Log.i("AdsManager", "interstitial requested");
	}
}
