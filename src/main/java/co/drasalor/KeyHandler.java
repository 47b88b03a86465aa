/*
 * Turns each report code from GameView into an empty message on the activity's uiHandler.
 */
package co.drasalor;

/** Hands the game view's reports to the activity's uiHandler. */
final class KeyHandler {
	private final MainActivity activity;

	KeyHandler(MainActivity activity) {
		this.activity = activity;
	}

	void dispatch(int what) {
		activity.uiHandler.sendEmptyMessage(what);
	}
}
