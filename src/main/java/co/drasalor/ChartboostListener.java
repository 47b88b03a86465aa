/*
 * Receives the Chartboost SDK's ad callbacks once MainActivity.onCreate registers it as the
 * delegate. It holds the activity only to get an application context for toasts. Every should*
 * callback returns true, so the SDK is never asked to hold back a request or a display. Most
 * callbacks only log under the Chartboost tag. Failures for more-apps, click recording and
 * rewarded video also show a short toast, and a failed interstitial is handed back to
 * MainActivity.
 */
package co.drasalor;

import android.util.Log;
import android.widget.Toast;

import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/*
 * Chartboost callbacks: they are logged, some failures are shown as toasts and
 * a failed interstitial falls back to the activity's own interstitial.
 */
class ChartboostListener extends ChartboostDelegate
{
	/**
	 * Set once by the constructor; it is used only as the source of the application context for
	 * the toasts.
	 */
	final MainActivity outerActivity;
	ChartboostListener(MainActivity outerActivity){this.outerActivity=outerActivity;}

	public boolean shouldRequestInterstitial(String location)
	{
		// Every log line prints a null location as the text null, so a callback that arrives
		// without a location still logs.
		Log.i("Chartboost", "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null") );
		return true;
	}

	public boolean shouldDisplayInterstitial(String location)
	{
		Log.i("Chartboost", "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null") );
		return true;
	}

	public void didCacheInterstitial(String location)
	{
		Log.i("Chartboost", "DID CACHE INTERSTITIAL '" + (location != null ? location : "null") );
	}

	/**
	 * Unlike the other failure callbacks, this one neither logs nor toasts. The ad it falls back
	 * to goes through AdsManager, not through this SDK.
	 */
	@Override
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
	{
		// The fallback goes through the static MainActivity.instance, which onCreate sets.
		MainActivity.instance.showInterstitial();
	}

	public void didDismissInterstitial(String location)
	{
		Log.i("Chartboost", "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null") );
	}

	public void didCloseInterstitial(String location)
	{
		Log.i("Chartboost", "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null") );
	}

	public void didClickInterstitial(String location) {
		Log.i("Chartboost", "DID CLICK INTERSTITIAL: " + (location != null ? location : "null") );
	}

    @Override
    public void didDisplayInterstitial(String location) {
    	Log.i("Chartboost", "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null") );	
    }

	public boolean shouldRequestMoreApps(String location)
	{
		Log.i("Chartboost", "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null") );

		return true;
	}

	public boolean shouldDisplayMoreApps(String location)
	{
		Log.i("Chartboost", "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null") );
		return true;
	}

	/**
	 * The error's enum name goes both to the log and to a short toast on the application context.
	 */
	public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error)
	{
		Log.i("Chartboost", "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name() );
		Toast.makeText(outerActivity.getApplicationContext(), "MORE APPS REQUEST FAILED - " + error.name(), Toast.LENGTH_SHORT).show();
	}

	public void didCacheMoreApps(String location)
	{
		Log.i("Chartboost", "DID CACHE MORE APPS: " + (location != null ? location : "null") );
	}

	public void didDismissMoreApps(String location)
	{
		Log.i("Chartboost", "DID DISMISS MORE APPS " + (location != null ? location : "null") );
	}

	public void didCloseMoreApps(String location)
	{
		Log.i("Chartboost", "DID CLOSE MORE APPS: " + (location != null ? location : "null") );
	}

	public void didClickMoreApps(String location) {
		Log.i("Chartboost", "DID CLICK MORE APPS: " + (location != null ? location : "null") );
	}

    public void didDisplayMoreApps(String location) {
    	Log.i("Chartboost", "DID DISPLAY MORE APPS: " + (location != null ? location : "null") );	
    }

	public void didFailToRecordClick(String uri, CBError.CBClickError error)
	{
		Log.i("Chartboost", "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());
		Toast.makeText(outerActivity.getApplicationContext(), "FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name(), Toast.LENGTH_SHORT).show();
	}

	public boolean shouldDisplayRewardedVideo(String location)
	{
		Log.i("Chartboost", String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'",
                (location != null ? location : "null") ));

		return true;
	}

	public void didCacheRewardedVideo(String location)
	{
		Log.i("Chartboost", String.format("DID CACHE REWARDED VIDEO: '%s'",
                (location != null ? location : "null") ));
	}

	public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error)
	{
		Log.i("Chartboost", String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s",
                (location != null ? location : "null"), error.name() ));
		// String.format renders a null location as null, so this toast needs no guard of its own.
		Toast.makeText(outerActivity.getApplicationContext(), String.format("DID FAIL TO LOAD REWARDED VIDEO '%s' because %s", location, error.name()), Toast.LENGTH_SHORT).show();
	}

	public void didDismissRewardedVideo(String location)
	{
		Log.i("Chartboost", String.format("DID DISMISS REWARDED VIDEO '%s'",(location != null ? location : "null")));
	}

	public void didCloseRewardedVideo(String location)
	{
		Log.i("Chartboost", String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null") ));
	}

	public void didClickRewardedVideo(String location) {
		Log.i("Chartboost", String.format("DID CLICK REWARDED VIDEO '%s'", (location != null ? location : "null") ));
	}

    /**
     * The reward amount is only logged; nothing in this class credits it.
     */
    public void didCompleteRewardedVideo(String location, int reward)
    {
    	Log.i("Chartboost", String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location != null ? location : "null"), reward ));
    }

    public void didDisplayRewardedVideo(String location)
    {
        Log.i("Chartboost", String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location ));
    }

	@Override
	public void willDisplayVideo(String location)
	{
		Log.i("Chartboost", String.format("WILL DISPLAY VIDEO '%s", location ));
	}

}
