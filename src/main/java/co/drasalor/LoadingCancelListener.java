/*
 * Cancelling the loading dialog only records the cancel through MainActivity.markLoadingCanceled.
 */
package co.drasalor;

import android.content.DialogInterface;

/** The loading dialog was cancelled. */
final class LoadingCancelListener implements DialogInterface.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		MainActivity.markLoadingCanceled();
	}
}
