/*
 * Base for Robolectric tests. Each test resets shared static state and launches MainActivity, then
 * drives it through real clicks and touches while advancing the main looper's clock by hand.
 */
package co.drasalor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.robolectric.Robolectric;

/** Starts MainActivity and drives it as a person would. */
abstract class AppTest {
	MainActivity activity;

	@Before
	public void launch() {
		// GameState, Puzzles and GameView keep static fields, so these are reset before launch;
		// clearing GameView.thread makes the first search start a new thread.
		GameState.level = 1;
		GameState.ready = false;
		Arrays.fill(GameState.boardData, (byte) 0);
		Arrays.fill(Puzzles.solved, (byte) 0);
		Puzzles.current = 0;
		GameView.thread = null;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	GameView enter(int button) {
		click(button);
		return activity.gameView;
	}

	void tap(int x, int y) {
		GameView view = activity.gameView;
		// Inverts GameView.touch's mapping: point (1, 2) lands at left + cell, top + 7 * cell,
		// because screen rows start at y = 9.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN,
				view.left() + x * view.cell(), view.top() + (9 - y) * view.cell(), 0));
	}

	/** Plays a packed move fx*1000+fy*100+tx*10+ty by touch. */
	void move(int move) {
		tap(move / 1000, move / 100 % 10);
		tap(move / 10 % 10, move % 10);
	}

	void click(int id) {
		activity.findViewById(id).performClick();
		idle(500);
	}

	/** A touch on the result image closes it. */
	void closeResult() {
		activity.imageDialog.findViewById(R.id.result_image).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		idle(100);
	}

	/** Saves a game of red to move and mate in one against the computer; returns the mate. */
	static int savedMateInOne() {
		// boardData[1] stays 0 from launch's fill, so red is to move when a resuming restart loads
		// this board.
		System.arraycopy(GameView.parse(Puzzles.positions[1]), 0, GameState.boardData, 10, 90);
		GameState.boardData[0] = MainActivity.PLAY_VSCOM;
		byte[] row = Puzzles.hints[1];
		return row[0] * 1000 + row[1] * 100 + row[2];
	}

	void awaitComputer() throws InterruptedException {
		idle(10);
		// The search runs on a real thread, so this sleeps real time and idles the looper to run
		// the posted move, for at most about ten seconds.
		for (int i = 0; i < 1000 && activity.gameView.busy; i++) {
			Thread.sleep(10);
			idle(10);
		}
	}
}
