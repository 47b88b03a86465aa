/*
 * Acts as if the activity's nextUnsolved index had been picked from the puzzle list, so loading
 * runs the same steps as LevelSelectListener.
 */
package co.drasalor;

import android.content.DialogInterface;

/** Yes in the unlock prompt opens the puzzle it offers. */
final class UnlockConfirmListener implements DialogInterface.OnClickListener {
	private final MainActivity activity;

	UnlockConfirmListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		new LevelSelectListener(activity).onClick(dialog, activity.nextUnsolved);
	}
}
