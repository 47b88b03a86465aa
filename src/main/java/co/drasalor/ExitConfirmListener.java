/*
 * Handles the exit prompt's confirming button by switching to the exit layout first and then
 * finishing the activity.
 */
package co.drasalor;

import android.content.DialogInterface;

/** Exit confirmed: the exit screen shows and the activity finishes. */
final class ExitConfirmListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	ExitConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.showScreen(R.layout.exit);
		activity.finish();
	}
}
