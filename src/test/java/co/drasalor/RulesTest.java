/*
 * Checks GameView's move rules and outcome codes on small positions written as ten ranks of nine
 * files. Most tests pair refused moves with allowed ones, so a rule that is too strict or too
 * loose fails. legal parses a position and asks isLegal, while outcome also sets the side to move.
 */
package co.drasalor;

import static org.junit.Assert.*;

import co.drasalor.data.LevelTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	private static boolean legal(String position, int move) {
		return GameView.isLegal(GameView.parse(position), move);
	}

	private static int outcome(String position, int side) {
		byte[] b = GameView.parse(position);
		// Byte 90 of the parsed board holds the side to move, so the outcome is judged for the
		// side passed in.
		b[90] = (byte) side;
		return GameView.outcome(b);
	}

	@Test
	public void horseLegAndElephantEyeBlock() {
		String horse = "3k5/9/9/9/9/9/9/9/1p7/1H2K4";
		assertFalse(legal(horse, 1022));
		assertFalse(legal(horse, 1002));
		assertTrue(legal(horse, 1031));
		String elephants = "3k5/9/9/9/9/2E6/9/9/3p5/2E1K4";
		assertFalse(legal(elephants, 2042));
		assertTrue(legal(elephants, 2002));
		assertFalse(legal(elephants, 2446));
	}

	@Test
	public void cannonCapturesOnlyOverOneScreen() {
		// The first position of the level table serves as the opening setup.
		String start = LevelTable.positions[0];
		assertTrue(legal(start, 1219));
		assertFalse(legal(start, 1217));
		assertFalse(legal(start, 1218));
		assertTrue(legal(start, 1216));
	}

	@Test
	public void generalAndAdvisorStayInPalace() {
		String palace = "5k3/9/9/9/9/9/9/9/9/3K1A3";
		assertFalse(legal(palace, 3020));
		assertTrue(legal(palace, 3031));
		assertFalse(legal(palace, 5061));
		assertTrue(legal(palace, 5041));
	}

	@Test
	public void soldierGoesSidewaysOnlyAfterRiverAndNeverBack() {
		String soldiers = "3k5/9/9/9/6P2/9/2P6/9/9/4K4";
		assertTrue(legal(soldiers, 2324));
		assertFalse(legal(soldiers, 2333));
		assertFalse(legal(soldiers, 2322));
		assertTrue(legal(soldiers, 6575));
		assertFalse(legal(soldiers, 6564));
	}

	@Test
	public void generalsMayNotFaceOnOpenFile() {
		String screen = "4k4/9/9/9/4R4/9/9/9/9/4K4";
		assertFalse(legal(screen, 4505));
		assertTrue(legal(screen, 4546));
		assertFalse(legal("3k5/9/9/9/9/9/9/9/9/4K4", 4030));
	}

	@Test
	public void sideWithNoMoveLosesAndBareBoardDraws() {
		// Both side-1 positions expect 8, one with the lowercase general in check and one without
		// it, so a side left without a move loses; 9 is the same result for side 0.
		assertEquals(8, outcome("R3k4/R8/9/9/9/9/9/9/9/3K5", 1));
		assertEquals(8, outcome("3k5/R8/9/9/9/9/9/9/9/4K4", 1));
		assertEquals(9, outcome("4k4/9/9/9/9/9/9/9/r8/3K5", 0));
		// 50 is expected when only the generals and an advisor remain, and 0 once a soldier is
		// still on the board.
		assertEquals(50, outcome("3k5/9/9/9/9/9/9/9/9/3AK4", 0));
		assertEquals(0, outcome("3k5/9/9/9/9/9/9/9/4P4/3AK4", 0));
	}
}
