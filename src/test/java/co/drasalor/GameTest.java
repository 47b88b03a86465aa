/*
 * Plays games through touches and menu items, then checks the history, result and saved state that
 * GameView and GameState expose.
 */
package co.drasalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GameTest extends AppTest {
	@Test
	public void computerAnswersRedMove() throws Exception {
		GameView view = enter(R.id.btn_vs_computer);
		assertTrue(view.getWidth() > 0);
		move(1242); // cannon to the centre file
		assertTrue(view.busy);
		awaitComputer();
		// The start, red's move and the computer's answer make three positions, and red's cannon
		// still stands on 42.
		assertEquals(3, GameView.moveCount());
		assertEquals(0, GameView.board()[90]);
		assertEquals(6, GameView.board()[42]);
	}

	@Test
	public void twoPlayersTakeTurnsByTouch() {
		GameView view = enter(R.id.btn_two_players);
		// Red moves first, so a tap on the black cannon selects nothing and the second tap finds
		// no selection.
		move(1747); // black may not move first
		assertEquals(1, GameView.moveCount());
		move(1242);
		move(1747);
		assertFalse(view.busy);
		assertEquals(3, GameView.moveCount());
		// 14 is a black cannon, 6 + 8.
		assertEquals(14, GameView.board()[47]);
	}

	@Test
	public void wonGameCountsOnceAndRaisesLevel() {
		int mate = savedMateInOne();
		enter(R.id.btn_vs_computer);
		move(mate);
		idle(100);
		// 8 means red won.
		assertEquals(8, GameState.result);
		assertTrue(activity.imageDialog.isShowing());
		// A second showResult must leave winCount at one.
		MainActivity.showResult(activity);
		assertEquals(1, activity.winCount);
		closeResult();
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button raises the level to 2 and restarts with one position and no result.
		next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(2, GameState.level);
		assertEquals(1, GameView.moveCount());
		assertEquals(0, GameState.result);
	}

	@Test
	public void optionsMenuThemeReplayAndSound() {
		enter(R.id.btn_vs_computer);
		shadowOf(activity).clickMenuItem(R.id.menu_theme);
		// One theme step from 0 stores 1 in settings[3].
		assertEquals(1, GameState.settings[3]);
		move(1242);
		shadowOf(activity).clickMenuItem(R.id.menu_replay);
		// The computer's search is running, so replay is refused with a toast and both positions
		// stay.
		assertEquals(activity.getString(R.string.replay_busy), ShadowToast.getTextOfLatestToast());
		assertEquals(2, GameView.moveCount());
		boolean sound = GameState.soundOn;
		shadowOf(activity).clickMenuItem(R.id.menu_sound);
		assertEquals(!sound, GameState.soundOn);
		// settings[0] is 1 when sound ends up on.
		assertEquals(sound ? 0 : 1, GameState.settings[0]);
	}

	@Test
	public void backSavesAndNextEntryResumes() throws Exception {
		enter(R.id.btn_vs_computer);
		move(1242);
		awaitComputer();
		byte[] played = Arrays.copyOf(GameView.board(), 90);
		activity.lastExitTime = 0;
		activity.onBackPressed();
		assertEquals(R.layout.main_menu, activity.screenId);
		// With boardData wiped, the resumed board must come from what leaving the game saved;
		// resuming rebuilds the history with a single position.
		Arrays.fill(GameState.boardData, (byte) 0);
		enter(R.id.btn_vs_computer);
		assertEquals(1, GameView.moveCount());
		assertArrayEquals(played, Arrays.copyOf(GameView.board(), 90));
	}
}
