/*
 * Codes run on the UI thread: 1 game screen, 2 result, 3 board changed, 4 and 10 busy dialog, 5 ad
 * timer, 11 puzzle solved.
 */
package co.drasalor;

import android.os.Handler;
import android.os.Message;

/** uiHandler's callback: what the game view reports and the activity schedules. */
final class MessageCallback implements Handler.Callback {
	private final MainActivity activity;

	MessageCallback(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			MainActivity.showGameScreen(activity);
			break;
		case 2:
			MainActivity.showResult(activity);
			break;
		case 3:
			activity.busyDialog.dismiss();
			activity.onGameEvent(3);
			activity.updateLevelLabel();
			break;
		case 4:
			MainActivity.showBusy(activity);
			break;
		case 5:
			activity.refreshAdTimer();
			break;
		case 10:
			if (activity.gameView != null && activity.gameView.busy) MainActivity.showBusy(activity);
			else activity.busyDialog.dismiss();
			break;
		case 11:
			// The solve is stored before any advance, and play stays on this puzzle when no other
			// puzzle is unsolved.
			Puzzles.solved[Puzzles.current] = 1;
			activity.saveProgress();
			if (MainActivity.hasOtherUnsolved()) MainActivity.advanceToNextPuzzle(activity);
			break;
		// An unknown code returns false, so the Handler's own handleMessage receives it.
		default:
			return false;
		}
		return true;
	}
}
