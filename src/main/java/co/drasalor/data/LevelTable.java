/*
 * One start position, in the row notation that GameView.parse reads.
 */
package co.drasalor.data;

/** Start positions: ten rows from black's back rank down to red's, upper case red. */
public final class LevelTable {
	public static final String[] positions = {"rheakaehr/9/1c5c1/p1p1p1p1p/9/9/P1P1P1P1P/1C5C1/9/RHEAKAEHR"};
}
