/*
 * Reposts itself every 20 ms until the view is loaded, then completes the start. It restarts the
 * game only the first time, then hides loading, enables input and passes on the event. Finally it
 * lets the computer search if the computer is to move.
 */
package co.drasalor;

import android.os.Handler;
import android.util.Log;

/** Starts the game once the game view is loaded, and resumes it after a pause. */
final class TickRunnable implements Runnable {
	private final MainActivity activity;
	private final long requestTime;
	private final int event;
	private final Handler handler;

	TickRunnable(MainActivity activity, long requestTime, int event, Handler handler) {
		this.activity = activity;
		this.requestTime = requestTime;
		this.event = event;
		this.handler = handler;
	}

	@Override
	public void run() {
		GameView view = activity.gameView;
		// A missing or stopped view ends the polling for good.
		if (view == null || view.stopped) return;
		if (!view.loaded) {
			handler.postDelayed(this, 20L);
			return;
		}
		if (!GameState.ready) {
			view.restart(true);
			GameState.ready = true;
		}
		MainActivity.hideLoading();
		view.inputEnabled = true;
		activity.onGameEvent(event);
		view.resume();
		Log.i("TickRunnable", "game started in " + (System.currentTimeMillis() - requestTime) + " ms");
	}
}
