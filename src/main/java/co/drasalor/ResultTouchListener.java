/*
 * Any touch on the result image cancels imageDialog, which fires its cancel listener; returning
 * true consumes the event.
 */
package co.drasalor;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the result image closes it. */
final class ResultTouchListener implements View.OnTouchListener {
	private final MainActivity activity;

	ResultTouchListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		activity.imageDialog.cancel();
		return true;
	}
}
