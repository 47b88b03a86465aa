/*
 * Clears the pending-hint flag through MainActivity and redraws the board so the hint marks
 * vanish; the redraw is skipped when there is no view.
 */
package co.drasalor;

/** Ends a pending hint, so its mark goes. */
final class HintResetRunnable implements Runnable {
	private final MainActivity activity;

	HintResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		MainActivity.clearHintPending(activity);
		if (activity.gameView != null) activity.gameView.refresh();
	}
}
