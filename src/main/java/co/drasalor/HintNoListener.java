/*
 * The refusing button starts a fresh game from GameState.position without resuming the saved one,
 * and leaves the level as it is.
 */
package co.drasalor;

import android.content.DialogInterface;

/** No in the next-level dialog: a new game at the same level. */
final class HintNoListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	HintNoListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.gameView.restart(false);
	}
}
