/*
 * Countdown that MainActivity.refreshAdTimer starts with a 2 s span and a 1 s interval. Each tick
 * and the finish ask the Chartboost SDK to show the Leaderboard interstitial.
 */
package co.drasalor;

import android.os.CountDownTimer;
import android.util.Log;

import com.chartboost.sdk.Chartboost;

class InterstitialCountdown extends CountDownTimer
{
	final MainActivity outerActivity;
	InterstitialCountdown(MainActivity outerActivity,long millisInFuture, long countDownInterval){
		super(millisInFuture,countDownInterval);
		this.outerActivity=outerActivity;
	}

	/**
	 * The cache check only chooses the log text; the show call is made either way.
	 */
	@Override
	public void onFinish()
	{
		String message = "Loading Interstitial";
		if (Chartboost.hasInterstitial("Leaderboard")) message = "Loading Interstitial From Cache";
		Log.i("Chartboost", message);
		Chartboost.showInterstitial("Leaderboard");
	}
	
	@Override
	public void onTick(long millisUntilFinished)
	{
		String message = "Loading Interstitial";
		if (Chartboost.hasInterstitial("Leaderboard")) message = "Loading Interstitial From Cache";
		Log.i("Chartboost", message);	
		Chartboost.showInterstitial("Leaderboard");
	}
	
}
