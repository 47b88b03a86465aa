/*
 * Keeps the game as a static history of boards, newest last. Touches, playMove and the computer
 * extend it through apply, stepBack trims it, and restart replaces it. Each change is saved into
 * GameState.boardData and reported to the KeyHandler: 3 after a change, 4 when a search starts, 2
 * when the game ends. The computer's move is searched on a background thread on a copy of the
 * board, then posted back and applied only if searchId is unchanged.
 */
package co.drasalor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * The xiangqi board: its rules, the computer's search and the drawing. A point (x, y) is square
 * x*10+y, x 0..8 from red's left, y 0..9 from red's back rank. A board is 90 squares of pieces (red
 * 1..7, black 9..15: general, advisor, elephant, horse, chariot, cannon, soldier), then the side to
 * move (0 red, 1 black) and the last move's two squares. A move is from*100+to, which is
 * fx*1000+fy*100+tx*10+ty.
 */
public class GameView extends View {
	/**
	 * Created by the first think and, being static, reused by later searches, even across views.
	 */
	static HandlerThread thread;
	private static final ArrayList<byte[]> history = new ArrayList<byte[]>();
	private static final int[] THEMES = {0xFFE8C07A, 0xFFC8A060, 0xFFA0C8A0, 0xFFB0C4DE, 0xFFD8B0D8, 0xFFD0D0D0, 0xFFF0E0B0};
	private static final String NAMES = "帥仕相傌俥炮兵?將士象馬車砲卒";
	/**
	 * Indexed by piece & 7, so both colours share values; slot 0 is an empty square and the
	 * general counts 0.
	 */
	private static final int[] VALUES = {0, 0, 20, 20, 40, 90, 45, 10};
	/**
	 * The first four directions are orthogonal and the last four diagonal; pseudoMoves picks each
	 * piece's steps by this split.
	 */
	private static final int[] DX = {1, -1, 0, 0, 1, 1, -1, -1}, DY = {0, 0, 1, -1, 1, -1, 1, -1};
	/**
	 * A single shared instance unwinds the search; bestMove tells it apart from other exceptions
	 * by identity.
	 */
	private static final RuntimeException DROPPED = new RuntimeException();

	boolean inputEnabled, busy, stopped, loaded;
	/**
	 * Read by the search thread; any increment makes a running search throw DROPPED and makes its
	 * posted move be ignored.
	 */
	private volatile int searchId;
	private int selected = -1;
	private KeyHandler keyHandler;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	static int moveCount() {
		return history.size();
	}

	static byte[] board() {
		return history.get(history.size() - 1);
	}

	void setTouchHandler(TouchHandler handler) {
		setOnTouchListener(handler);
	}

	void setKeyHandler(KeyHandler handler) {
		keyHandler = handler;
	}

	private void report(int what) {
		if (keyHandler != null) keyHandler.dispatch(what);
	}

	/** A new game from GameState.position, or with resume the saved game or puzzle. */
	void restart(boolean resume) {
		byte[] d = GameState.boardData;
		boolean puzzle = GameState.mode == MainActivity.SOLITAIRE || GameState.mode == MainActivity.VISOL;
		// The saved puzzle index is split over two bytes: index 123 was stored as 1 and 23.
		int saved = d[2] * 100 + d[8];
		if (resume && puzzle && saved >= 0 && saved < Puzzles.positions.length) {
			Puzzles.current = saved;
			GameState.position = Puzzles.positions[saved];
		}
		byte[] b = parse(GameState.position);
		// save writes 0 into d[0] once the game has a result, so only an unfinished game of the
		// same mode is resumed.
		if (resume && !puzzle && d[0] == GameState.mode) {
			System.arraycopy(d, 10, b, 0, 90);
			b[90] = d[1];
		}
		searchId++;
		busy = false;
		history.clear();
		history.add(b);
		selected = -1;
		GameState.result = 0;
		MainActivity.statsRecorded = false;
		save();
		invalidate();
		report(3);
	}

	static byte[] parse(String position) {
		byte[] b = new byte[93];
		b[91] = b[92] = -1;
		String[] rows = position.split("/");
		for (int r = 0; r < 10; r++) {
			int x = 0;
			for (char c : rows[r].toCharArray()) {
				if (c >= '1' && c <= '9') {
					x += c - '0';
				} else {
					// Upper-case letters give kinds 1..7 and lower-case letters the same plus 8:
					// an 'r' in the top row at x = 0 lands on square 9 as 13.
					int kind = "KAEHRCP".indexOf(Character.toUpperCase(c)) + 1;
					b[x++ * 10 + 9 - r] = (byte) (Character.isUpperCase(c) ? kind : kind + 8);
				}
			}
		}
		return b;
	}

	private void save() {
		byte[] b = board(), d = GameState.boardData;
		d[0] = (byte) (GameState.result == 0 ? GameState.mode : 0);
		d[1] = b[90];
		d[2] = (byte) (Puzzles.current / 100);
		d[8] = (byte) (Puzzles.current % 100);
		System.arraycopy(b, 0, d, 10, 90);
	}

	private boolean computerToMove() {
		// The computer plays only black, and only in the two modes against it.
		return board()[90] == 1 && GameState.result == 0
				&& (GameState.mode == MainActivity.PLAY_VSCOM || GameState.mode == MainActivity.SOLITAIRE);
	}

	/** The computer's search when it is to move, after the start or a pause. */
	void resume() {
		if (computerToMove() && !busy) think();
	}

	void touch(float px, float py) {
		if (GameState.result != 0 || computerToMove()) return;
		float cell = cell();
		// Rounds to the nearest point: a touch at left + 2 * cell, top + cell gives (2, 8).
		int x = Math.round((px - left()) / cell), y = 9 - Math.round((py - top()) / cell);
		if (x < 0 || x > 8 || y < 0 || y > 9) return;
		byte[] b = board();
		int square = x * 10 + y, piece = b[square];
		// A tap on a piece of the side to move reselects; any other tap tries the selected piece's
		// move there.
		if (piece != 0 && side(piece) == b[90]) {
			selected = square;
			invalidate();
		} else if (selected >= 0 && isLegal(b, selected * 100 + square)) {
			apply(selected * 100 + square);
		}
	}

	/** Plays the move for the side to move when it is legal and the game has count - 1 positions. */
	boolean playMove(int move, int count) {
		// count is the number of positions after the move: a new game has 1, so count 2 plays the
		// first move, and a stale or repeated call is refused.
		if (moveCount() != count - 1 || GameState.result != 0 || !isLegal(board(), move)) return false;
		apply(move);
		return true;
	}

	void stepBack() {
		if (moveCount() <= 1) return;
		history.remove(history.size() - 1);
		selected = -1;
		GameState.result = 0;
		save();
		invalidate();
		report(3);
	}

	private void apply(int move) {
		// A copy, so the positions already in history stay unchanged, which stepBack relies on.
		byte[] b = board().clone();
		b[move % 100] = b[move / 100];
		b[move / 100] = 0;
		b[90] ^= 1;
		b[91] = (byte) (move / 100);
		b[92] = (byte) (move % 100);
		history.add(b);
		selected = -1;
		SoundPlayer.play();
		GameState.result = outcome(b);
		save();
		invalidate();
		report(3);
		if (GameState.result != 0) report(2);
		else if (computerToMove()) think();
	}

	private void think() {
		if (thread == null) {
			thread = new HandlerThread("search");
			thread.start();
		}
		busy = true;
		report(4);
		final int id = ++searchId;
		// The board and the level are copied now, so later changes cannot reach the running
		// search.
		final byte[] b = board().clone();
		final int level = GameState.level;
		new Handler(thread.getLooper()).post(() -> {
			final int move = bestMove(b, level, id);
			post(() -> {
				// A move from a dropped or stopped search is discarded.
				if (id != searchId || stopped) return;
				busy = false;
				apply(move);
			});
		});
	}

	/** Iterative deepening alpha-beta over material, up to a depth that grows with the level. */
	private int bestMove(byte[] b, int level, int id) {
		int[] moves = new int[128];
		int n = legalMoves(b, b[90], moves), best = moves[0];
		long deadline = System.currentTimeMillis() + MainActivity.delayFor(level);
		try {
			// The depth limit grows by one every three levels: level 1 searches 2 plies, level 4
			// searches 3.
			for (int depth = 1; depth <= 1 + (level + 2) / 3; depth++) {
				int alpha = -100000, found = best;
				// i = -1 tries the previous depth's best move first, so alpha rises early and
				// later moves are cut sooner.
				for (int i = -1; i < n; i++) {
					int move = i < 0 ? best : moves[i];
					if (i >= 0 && move == best) continue;
					int value = -search(make(b, move), depth - 1, -100000, -alpha, deadline, id);
					if (value > alpha) {
						alpha = value;
						found = move;
					}
				}
				// best changes only when a whole depth finishes; if not even depth 1 finishes, the
				// first legal move stands.
				best = found;
			}
		} catch (RuntimeException e) {
			// Out of time or dropped: the deepest finished search stands.
			if (e != DROPPED) throw e;
		}
		return best;
	}

	private int search(byte[] b, int depth, int alpha, int beta, long deadline, int id) {
		// Checked at every node, so a timeout or a new searchId stops the search within one node.
		if (id != searchId || System.currentTimeMillis() > deadline) throw DROPPED;
		if (depth == 0) return evaluate(b);
		int[] moves = new int[128];
		int n = legalMoves(b, b[90], moves);
		// No legal move counts as a loss, made worse the more depth remains, so the winning side
		// prefers the quicker mate.
		if (n == 0) return -10000 - depth;
		for (int i = 0; i < n && alpha < beta; i++) {
			alpha = Math.max(alpha, -search(make(b, moves[i]), depth - 1, -beta, -alpha, deadline, id));
		}
		return alpha;
	}

	private static int evaluate(byte[] b) {
		int value = 0;
		for (int square = 0; square < 90; square++) {
			// Scores from the side to move: one extra red chariot gives 90 with red to move and
			// -90 with black to move.
			if (b[square] != 0) value += side(b[square]) == b[90] ? VALUES[b[square] & 7] : -VALUES[b[square] & 7];
		}
		return value;
	}

	static int side(int piece) {
		return piece > 8 ? 1 : 0;
	}

	static byte[] make(byte[] b, int move) {
		// Unlike apply, it sets no last-move marks and touches no history: a scratch board for
		// search and legality.
		byte[] next = b.clone();
		next[move % 100] = next[move / 100];
		next[move / 100] = 0;
		next[90] ^= 1;
		return next;
	}

	/** 0 while playing, 8 red won, 9 black won, 50 draw: a side with no legal move loses. */
	static int outcome(byte[] b) {
		if (legalMoves(b, b[90], new int[128]) == 0) return b[90] == 0 ? 9 : 8;
		for (int square = 0; square < 90; square++) {
			// Any horse, chariot, cannon or soldier left means play goes on; otherwise the game is
			// a draw.
			if ((b[square] & 7) >= 4) return 0;
		}
		return 50;
	}

	static boolean isLegal(byte[] b, int move) {
		int[] moves = new int[128];
		int n = legalMoves(b, b[90], moves);
		for (int i = 0; i < n; i++) {
			if (moves[i] == move) return true;
		}
		return false;
	}

	static int legalMoves(byte[] b, int side, int[] out) {
		int n = 0, count = pseudoMoves(b, side, out);
		for (int i = 0; i < count; i++) {
			// Compacts in place; n never passes i, so moves not yet read are never overwritten.
			if (!inCheck(make(b, out[i]), side)) out[n++] = out[i];
		}
		return n;
	}

	/** Whether side's general is attacked or faces the other general on an open file. */
	static boolean inCheck(byte[] b, int side) {
		int own = -1, other = -1;
		for (int square = 0; square < 90; square++) {
			if ((b[square] & 7) == 1) {
				if (side(b[square]) == side) own = square;
				else other = square;
			}
		}
		// Generals on the same file attack each other when only empty squares lie between them.
		if (own / 10 == other / 10) {
			int step = other > own ? 1 : -1, square = own + step;
			while (square != other && b[square] == 0) square += step;
			if (square == other) return true;
		}
		int[] moves = new int[128];
		// Pseudo-moves suffice here: any enemy piece able to reach the general's square attacks
		// it.
		int n = pseudoMoves(b, 1 - side, moves);
		for (int i = 0; i < n; i++) {
			if (moves[i] % 100 == own) return true;
		}
		return false;
	}

	/** Moves by the rules of each piece, whether or not they leave the general attacked. */
	static int pseudoMoves(byte[] b, int side, int[] out) {
		int n = 0;
		for (int square = 0; square < 90; square++) {
			int piece = b[square];
			if (piece == 0 || side(piece) != side) continue;
			int x = square / 10, y = square % 10, kind = piece & 7, ahead = side == 0 ? 1 : -1;
			for (int d = 0; d < 8; d++) {
				int dx = DX[d], dy = DY[d];
				// The general steps orthogonally and the advisor diagonally, both inside the
				// palace: x 3..5, with y 0..2 for red or 7..9 for black.
				if (kind == 1 && d < 4 || kind == 2 && d >= 4) {
					if (x + dx >= 3 && x + dx <= 5 && (side == 0 ? y + dy <= 2 : y + dy >= 7)) n = add(b, side, square, x + dx, y + dy, out, n);
				} else if (kind == 3 && d >= 4) {
					// The elephant moves two points diagonally, needs its middle point empty and
					// stays on its own side of the river.
					int ty = y + 2 * dy;
					if ((side == 0 ? ty <= 4 : ty >= 5) && inside(x + dx, y + dy) && b[(x + dx) * 10 + y + dy] == 0) n = add(b, side, square, x + 2 * dx, ty, out, n);
				} else if (kind == 4 && d < 4) {
					// The horse needs its orthogonal leg point empty; from (1, 0) going up, the
					// targets are (2, 2) and (0, 2).
					if (inside(x + dx, y + dy) && b[(x + dx) * 10 + y + dy] == 0) {
						n = add(b, side, square, x + 2 * dx + dy, y + 2 * dy + dx, out, n);
						n = add(b, side, square, x + 2 * dx - dy, y + 2 * dy - dx, out, n);
					}
				} else if ((kind == 5 || kind == 6) && d < 4) {
					int tx = x + dx, ty = y + dy;
					while (inside(tx, ty) && b[tx * 10 + ty] == 0) {
						out[n++] = square * 100 + tx * 10 + ty;
						tx += dx;
						ty += dy;
					}
					// The cannon jumps the first piece in line and lands on the next occupied
					// point, if any.
					if (kind == 6) {
						do {
							tx += dx;
							ty += dy;
						} while (inside(tx, ty) && b[tx * 10 + ty] == 0);
					}
					// The chariot captures at its first blocker; add rejects own pieces and
					// off-board points.
					if (inside(tx, ty)) n = add(b, side, square, tx, ty, out, n);
				} else if (kind == 7 && (d == 2 || d == 3) && dy == ahead) {
					n = add(b, side, square, x, y + dy, out, n);
				} else if (kind == 7 && d < 2 && (side == 0 ? y >= 5 : y <= 4)) {
					n = add(b, side, square, x + dx, y, out, n);
				}
			}
		}
		return n;
	}

	private static boolean inside(int x, int y) {
		return x >= 0 && x <= 8 && y >= 0 && y <= 9;
	}

	private static int add(byte[] b, int side, int from, int x, int y, int[] out, int n) {
		if (!inside(x, y) || b[x * 10 + y] != 0 && side(b[x * 10 + y]) == side) return n;
		out[n] = from * 100 + x * 10 + y;
		return n + 1;
	}

	void nextTheme() {
		GameState.theme = (GameState.theme + 1) % THEMES.length;
		GameState.settings[3] = (byte) GameState.theme;
		invalidate();
	}

	boolean canReplay() {
		return !busy;
	}

	void replay() {
		restart(false);
	}

	/** 1: a new puzzle follows, a search in progress is dropped; 5: the sound setting changed. */
	void sendEvent(int event) {
		if (event == 1) {
			searchId++;
			busy = false;
		} else if (event == 5) {
			SoundPlayer.play();
		}
	}

	void stop() {
		stopped = true;
		searchId++;
		busy = false;
	}

	void refresh() {
		invalidate();
	}

	/** The next move of the puzzle's solution while a hint is pending, else 0. */
	int hintMove() {
		MainActivity activity = (MainActivity) getContext();
		int step = moveCount() - 1, current = Puzzles.current;
		if (!activity.hintPending || GameState.mode != MainActivity.VISOL || current < 0 || current >= 200) return 0;
		byte[] row = MainActivity.getLevelData(current)[MainActivity.toLevelIndex(current)];
		// Three bytes per played move, fx, fy and the target square: step 1 reads bytes 3 to 5.
		return step * 3 + 2 < row.length ? row[step * 3] * 1000 + row[step * 3 + 1] * 100 + row[step * 3 + 2] : 0;
	}

	float cell() {
		// The board spans 8 by 9 cells between its lines: a 900 by 1200 view gives cell 100, left
		// 50 and top 150.
		return Math.min(getWidth() / 9f, getHeight() / 10f);
	}

	float left() {
		return (getWidth() - cell() * 8) / 2;
	}

	float top() {
		return (getHeight() - cell() * 9) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cell = cell(), left = left(), top = top(), bottom = top + 9 * cell;
		canvas.drawColor(THEMES[GameState.theme % THEMES.length]);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2);
		paint.setColor(Color.DKGRAY);
		for (int y = 0; y < 10; y++) canvas.drawLine(left, top + y * cell, left + 8 * cell, top + y * cell, paint);
		for (int x = 0; x < 9; x++) {
			float px = left + x * cell;
			if (x == 0 || x == 8) {
				canvas.drawLine(px, top, px, bottom, paint);
			} else {
				// Inner files break at the river, between the fifth and sixth lines from the top.
				canvas.drawLine(px, top, px, top + 4 * cell, paint);
				canvas.drawLine(px, top + 5 * cell, px, bottom, paint);
			}
		}
		for (float y : new float[] {top, bottom - 2 * cell}) {
			canvas.drawLine(left + 3 * cell, y, left + 5 * cell, y + 2 * cell, paint);
			canvas.drawLine(left + 5 * cell, y, left + 3 * cell, y + 2 * cell, paint);
		}
		if (history.isEmpty()) return;
		byte[] b = board();
		int hint = hintMove();
		// The last move is marked in blue, the selection in green, and the hint's from and to
		// squares in magenta.
		int[] marks = {b[91], b[92], selected, hint > 0 ? hint / 100 : -1, hint > 0 ? hint % 100 : -1};
		for (int i = 0; i < marks.length; i++) {
			if (marks[i] < 0) continue;
			paint.setColor(i < 2 ? Color.BLUE : i == 2 ? Color.GREEN : Color.MAGENTA);
			canvas.drawCircle(left + marks[i] / 10 * cell, bottom - marks[i] % 10 * cell, cell * 0.5f, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(Math.min(MainActivity.dipScale * 1.4f, cell * 0.6f));
		for (int square = 0; square < 90; square++) {
			if (b[square] == 0) continue;
			float px = left + square / 10 * cell, py = bottom - square % 10 * cell;
			int colour = side(b[square]) == 0 ? Color.RED : Color.BLACK;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0xFFFFF4DC);
			canvas.drawCircle(px, py, cell * 0.44f, paint);
			paint.setColor(colour);
			// NAMES holds each piece at index piece - 1; the offset centres the text vertically on
			// the point.
			canvas.drawText(NAMES.substring(b[square] - 1, b[square]), px, py - (paint.ascent() + paint.descent()) / 2, paint);
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(px, py, cell * 0.44f, paint);
		}
	}
}
