/*
 * Opens the store page for this package, then marks the prompt never to show again.
 */
package co.drasalor;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/** Rate now: the prompt never shows again and the store page opens. */
final class RateClickListener implements View.OnClickListener {
	private final MainActivity activity;
	private final SharedPreferences.Editor editor;
	private final Dialog dialog;

	RateClickListener(MainActivity activity, SharedPreferences.Editor editor, Dialog dialog) {
		this.activity = activity;
		this.editor = editor;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
		// The market scheme needs a store app; without one, startActivity throws
		// ActivityNotFoundException and the web page for the same package opens instead.
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
		} catch (ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
		// Reuses RateNeverListener, so the stored flag and the dismissal match the no-thanks
		// button.
		new RateNeverListener(editor, dialog).onClick(view);
	}
}
