/*
 * Plays the puzzle and solution modes through the activity set up by AppTest and checks the static
 * state they leave behind: Puzzles.current, Puzzles.solved and the GameView board. Solution rows
 * are read as byte triples that step turns into GameView move codes, which are then checked for
 * legality, played directly on a board or entered on screen.
 */
package co.drasalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PuzzlesTest extends AppTest {
	/**
	 * Joins the i-th triple into one code; for example, bytes 1, 2 and 19 give 1000 + 200 + 19 =
	 * 1219.
	 */
	private static int step(byte[] row, int i) {
		return row[i * 3] * 1000 + row[i * 3 + 1] * 100 + row[i * 3 + 2];
	}

	private String label() {
		return ((TextView) activity.findViewById(R.id.puzzle_label)).getText().toString();
	}

	private void back() {
		// lastExitTime is zeroed first so that an earlier back press in the same test cannot
		// change how this one is handled.
		activity.lastExitTime = 0;
		activity.onBackPressed();
	}

	@Test
	public void everySolutionEndsInMate() {
		for (int i = 0; i < 200; i++) {
			byte[] row = MainActivity.getLevelData(i)[MainActivity.toLevelIndex(i)];
			// Only indices from Puzzles.positions.length upward are locked, so every level below
			// that must be open.
			assertEquals(i >= Puzzles.positions.length, activity.isLocked(i));
			if (row.length == 0) continue;
			byte[] b = GameView.parse(Puzzles.positions[i]);
			// A start position may leave neither side in check.
			assertFalse(GameView.inCheck(b, 0) || GameView.inCheck(b, 1));
			for (int s = 0; s < row.length / 3; s++) {
				assertTrue(GameView.isLegal(b, step(row, s)));
				b = GameView.make(b, step(row, s));
			}
			assertEquals(8, GameView.outcome(b));
			// outcome also gives 8 when side 1 is merely left without a move, so this check is
			// what makes the end a mate.
			assertTrue(GameView.inCheck(b, 1));
		}
	}

	@Test
	public void solitaireWinMarksSolvedAndLoadsNext() throws Exception {
		enter(R.id.btn_puzzles);
		byte[] row = Puzzles.hints[0];
		// Rows alternate player and reply moves: the player plays step 0, the computer answers,
		// and step 2 should finish the puzzle.
		move(step(row, 0));
		awaitComputer();
		move(step(row, 2));
		idle(100);
		assertTrue(activity.imageDialog.isShowing());
		closeResult();
		assertEquals(1, Puzzles.solved[0]);
		assertEquals(1, Puzzles.current);
		// Only the first 90 bytes are compared, which leaves out byte 90, the byte RulesTest sets
		// as the side to move.
		assertArrayEquals(Arrays.copyOf(GameView.parse(Puzzles.positions[1]), 90), Arrays.copyOf(GameView.board(), 90));
	}

	@Test
	public void solutionsPanelPlaysStepsBackAndHints() {
		enter(R.id.btn_solutions);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.puzzle_panel).getVisibility());
		click(R.id.btn_next);
		assertEquals(2, GameView.moveCount());
		assertEquals("P1: 1/3", label());
		click(R.id.btn_back);
		assertEquals(1, GameView.moveCount());
		assertEquals("P1: 0/3", label());
		activity.findViewById(R.id.btn_hint).performClick();
		assertEquals(step(Puzzles.hints[0], 0), activity.gameView.hintMove());
		idle(2100);
		assertEquals(0, activity.gameView.hintMove());
	}

	@Test
	public void listChoiceLoadsPuzzleAndUnlockPromptOpensFirstUnsolved() {
		enter(R.id.btn_solutions);
		click(R.id.btn_list);
		ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(list.getItems()[150].toString().endsWith("???"));
		list.clickOnItem(112);
		idle(500);
		assertEquals(112, Puzzles.current);
		assertArrayEquals(Arrays.copyOf(GameView.parse(Puzzles.positions[112]), 90), Arrays.copyOf(GameView.board(), 90));
		activity.findViewById(R.id.btn_hint).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		// The prompt counts from one: it names 111, and accepting it loads index 110.
		assertTrue(shadowOf(prompt).getMessage().toString().endsWith(" 111 ?"));
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(500);
		assertEquals(110, Puzzles.current);
	}

	@Test
	public void extraFlagLoadsInANewModeAndClearsWhenTampered() throws Exception {
		enter(R.id.btn_puzzles);
		Puzzles.solved[110] = 1;
		back();
		Arrays.fill(Puzzles.solved, (byte) 0);
		enter(R.id.btn_solutions);
		assertEquals(1, Puzzles.solved[110]);
		back();
		// The edited copy goes straight into the file, and the load is expected to drop it as a
		// whole, so even the genuine mark at 110 reads 0.
		byte[] tampered = Puzzles.solved.clone();
		tampered[111] = 1;
		try (FileOutputStream out = activity.openFileOutput("gmsolved", 0)) {
			out.write(tampered);
		}
		enter(R.id.btn_puzzles);
		assertEquals(0, Puzzles.solved[111]);
		assertEquals(0, Puzzles.solved[110]);
	}
}
