/*
 * Copies the activity's nextLevel into GameState.level before restarting, because each search
 * reads the level at the moment it starts.
 */
package co.drasalor;

import android.content.DialogInterface;

/** Yes in the next-level dialog: a new game at the proposed level. */
final class HintYesListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	HintYesListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GameState.level = activity.nextLevel;
		activity.gameView.restart(false);
	}
}
