/*
 * Passes only touch-downs to GameView.touch, and only while input is enabled and no search is
 * running, so a touch cannot play a move during the computer's turn. It always returns true,
 * consuming every event.
 */
package co.drasalor;

import android.view.MotionEvent;
import android.view.View;

/** The game view's touch listener: a touch selects a piece or moves the selected one. */
final class TouchHandler implements View.OnTouchListener {
	private final MainActivity activity;

	TouchHandler(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		GameView game = activity.gameView;
		if (event.getAction() == MotionEvent.ACTION_DOWN && game != null && game.inputEnabled && !game.busy) {
			game.touch(event.getX(), event.getY());
		}
		return true;
	}
}
