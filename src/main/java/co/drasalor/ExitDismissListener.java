/*
 * Handles the exit prompt's refusing button: it closes the dialog and shows again the layout whose
 * id the activity keeps in screenId.
 */
package co.drasalor;

import android.content.DialogInterface;

/** Exit refused: the dialog closes and the current screen shows again. */
final class ExitDismissListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	ExitDismissListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		activity.showScreen(activity.screenId);
	}
}
