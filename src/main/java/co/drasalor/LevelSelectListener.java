/*
 * Takes the list index as the puzzle number, drops any running search, and clears GameState.ready
 * so that TickRunnable runs restart again. It then shows the loading dialog and the game layout.
 */
package co.drasalor;

import android.content.DialogInterface;

/** A puzzle chosen from the list is loaded. */
final class LevelSelectListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	LevelSelectListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		Puzzles.current = which;
		activity.needsReset = true;
		activity.gameView.stop();
		GameState.ready = false;
		activity.showLoading();
		activity.showScreen(R.layout.game);
	}
}
