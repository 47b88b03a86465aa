// Stand-in for the real SDK, which is not served.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public class Chartboost {
	private static ChartboostDelegate delegate;

	public static void setDelegate(ChartboostDelegate d) {
		delegate = d;
	}

	/**
	 * Always false, unlike the SDK's cached-ad check.
	 */
	public static boolean hasInterstitial(String location) {
		return false;
	}

	public static void showInterstitial(String location) {
		if (delegate != null) delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
	}
}
