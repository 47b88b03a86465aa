/*
 * Static fields shared by the activity and the game view, so their values outlive any one view;
 * settings[3] holds the theme and settings[0] the sound flag.
 */
package co.drasalor;

/**
 * The state of the game in progress, shared by the activity and the game view. boardData is the
 * saved game: [0] the mode of the game in progress (0 once it ended), [1] the side to move, [2] and
 * [8] Puzzles.current / 100 and % 100, [10 + x*10 + y] the piece on (x, y).
 */
final class GameState {
	static int mode, level = 1, result, theme;
	static boolean ready, soundOn, showGhost, restartBlocked;
	static String saveFile, position;
	static byte[] settings = new byte[4], boardData = new byte[100], checksum = new byte[5];
}
