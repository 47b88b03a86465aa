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
		GameView view = enter(0x7f070026);
		assertTrue(view.getWidth() > 0);
		move(1242); // cannon to the centre file
		assertTrue(view.busy);
		awaitComputer();
		assertEquals(3, GameView.moveCount());
		assertEquals(0, GameView.board()[90]);
		assertEquals(6, GameView.board()[42]);
	}

	@Test
	public void twoPlayersTakeTurnsByTouch() {
		GameView view = enter(0x7f070027);
		move(1747); // black may not move first
		assertEquals(1, GameView.moveCount());
		move(1242);
		move(1747);
		assertFalse(view.busy);
		assertEquals(3, GameView.moveCount());
		assertEquals(14, GameView.board()[47]);
	}

	@Test
	public void wonGameCountsOnceAndRaisesLevel() {
		int mate = savedMateInOne();
		enter(0x7f070026);
		move(mate);
		idle(100);
		assertEquals(8, GameState.result);
		assertTrue(activity.imageDialog.isShowing());
		MainActivity.showResult(activity);
		assertEquals(1, activity.winCount);
		closeResult();
		AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
		next.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(100);
		assertEquals(2, GameState.level);
		assertEquals(1, GameView.moveCount());
		assertEquals(0, GameState.result);
	}

	@Test
	public void optionsMenuThemeReplayAndSound() {
		enter(0x7f070026);
		shadowOf(activity).clickMenuItem(0x7f070032);
		assertEquals(1, GameState.settings[3]);
		move(1242);
		shadowOf(activity).clickMenuItem(0x7f070033);
		assertEquals(activity.getString(0x7f060042), ShadowToast.getTextOfLatestToast());
		assertEquals(2, GameView.moveCount());
		boolean sound = GameState.soundOn;
		shadowOf(activity).clickMenuItem(0x7f070034);
		assertEquals(!sound, GameState.soundOn);
		assertEquals(sound ? 0 : 1, GameState.settings[0]);
	}

	@Test
	public void backSavesAndNextEntryResumes() throws Exception {
		enter(0x7f070026);
		move(1242);
		awaitComputer();
		byte[] played = Arrays.copyOf(GameView.board(), 90);
		activity.lastExitTime = 0;
		activity.onBackPressed();
		assertEquals(0x7f030001, activity.screenId);
		Arrays.fill(GameState.boardData, (byte) 0);
		enter(0x7f070026);
		assertEquals(1, GameView.moveCount());
		assertArrayEquals(played, Arrays.copyOf(GameView.board(), 90));
	}
}
