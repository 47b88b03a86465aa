/*
 * Cancelling the next-level dialog, by back or an outside touch, starts a fresh game without
 * resuming and leaves GameState.level unchanged.
 */
package co.drasalor;

import android.content.DialogInterface;

/** The next-level dialog was cancelled: a new game at the same level. */
final class HintCancelListener implements DialogInterface.OnCancelListener {
	private final MainActivity activity;

	HintCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.gameView.restart(false);
	}
}
