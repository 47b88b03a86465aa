/*
 * Dismisses the prompt and does nothing else, so Puzzles.current and the game on screen stay
 * unchanged.
 */
package co.drasalor;

import android.content.DialogInterface;

/** No in the unlock prompt: the puzzle stays. */
final class UnlockCancelListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	UnlockCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
