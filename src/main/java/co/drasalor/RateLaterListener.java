/*
 * Only dismisses the prompt and stores nothing, unlike RateNeverListener.
 */
package co.drasalor;

import android.app.Dialog;
import android.view.View;

/** Remind me later: the prompt closes. */
final class RateLaterListener implements View.OnClickListener {
	private final Dialog dialog;

	RateLaterListener(Dialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
