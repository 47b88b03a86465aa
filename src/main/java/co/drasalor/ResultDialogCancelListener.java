/*
 * When the result dialog is cancelled, by a touch through ResultTouchListener or by back, the
 * activity offers the next step.
 */
package co.drasalor;

import android.content.DialogInterface;

/** The result image was closed: what comes next is offered. */
final class ResultDialogCancelListener implements DialogInterface.OnCancelListener {
	private final MainActivity activity;

	ResultDialogCancelListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		activity.showNextDialog();
	}
}
