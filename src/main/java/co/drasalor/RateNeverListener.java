/*
 * Sets the dontshowrateagain preference and closes the prompt; RateClickListener also calls it
 * after opening the store.
 */
package co.drasalor;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.view.View;

/** No, thanks: the prompt closes and never shows again. */
final class RateNeverListener implements View.OnClickListener {
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;

	RateNeverListener(SharedPreferences.Editor editor, Dialog dialog) {
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		editor.putBoolean("dontshowrateagain", true);
		// commit writes synchronously, so the flag is stored before the dialog closes.
		editor.commit();
		dialog.dismiss();
	}
}
