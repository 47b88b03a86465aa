package co.drasalor;

import android.os.Handler;

/** Ends a pending hint, so its mark goes. */
final class HintResetRunnable implements Runnable {
	private final MainActivity activity;

	HintResetRunnable(MainActivity activity, Handler handler) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.clearHintPending(activity, false);
		if (activity.gameView != null) activity.gameView.refresh();
	}
}
