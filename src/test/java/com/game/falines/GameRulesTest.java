/*
 * Checks the board rules by seeding a saved state with Play.state, starting the activity and
 * reading the result back from the cell views. The rules covered are the way a ball takes around
 * others, the removal and scoring of lines in each direction, and the rollover of the timer.
 */
package com.game.falines;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static com.game.falines.Play.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

	/**
	 * CPath gets only the field and the target cell, so the tap has to select the start first; the
	 * test expects the way to begin at the tapped cell.
	 */
	private static ArrayList<CCell> path(AndrowaterLinesFree game, int x, int y, int toX, int toY) {
		CGameField field = ReflectionHelpers.getField(game, "gameField");
		tap(game, x, y);
		return new CPath(field, field.cells[toX][toY]).find();
	}

	@Test
	public void thePathIsAShortestWayAroundTheBalls() {
		// Column 2 is filled in rows 0 to 7 and row 8 is empty, so any way from (0,0) to (0,4)
		// must go round the bottom end of that wall.
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10",
				"0.1......", "..1......", "..1......", "..1......", "..1......", "..1......", "..1......", "..1......"));
		ArrayList<CCell> way = path(game, 0, 0, 0, 4);
		assertEquals("the start and 20 steps: 8 down, 4 across, 8 up", 21, way.size());
		assertSame(ReflectionHelpers.<CGameField>getField(game, "gameField").cells[0][0], way.get(0));
		// Each step must move one cell in exactly one direction, and every cell after the start
		// must be empty.
		for (int i = 1; i < way.size(); i++) {
			assertEquals(1, Math.abs(way.get(i).x - way.get(i - 1).x) + Math.abs(way.get(i).y - way.get(i - 1).y));
			assertNull(way.get(i).getBall());
		}
		CCell last = way.get(way.size() - 1);
		// Row and column are folded into one number, x * 9 + y, so one assertion checks both;
		// (0,4) gives 4.
		assertEquals(0 * 9 + 4, last.x * 9 + last.y);

		assertEquals(2, path(game, 0, 0, 0, 1).size());

		// The ball at (0,0) is shut in by the board edges and by the balls at (0,1) and (1,0).
		game = start(state(0, "123", " 0:00:10", "01.......", "1........"));
		assertNull("a boxed-in ball has no way", path(game, 0, 0, 5, 5));
	}

	@Test
	public void linesInEveryDirectionAreRemovedAndScored() {
		// Each case fills the last row it uses with the ball that moves, and that move completes
		// the line. Five balls score 10, six (the 00000 case) score 12, and the last case crosses
		// a row and a column at (0,4), so nine balls go for 60.
		String[][] cases = {
				// rows before, then the ball (row, column) that moves and where to, then the score
				{ "0000.", "", "", "", "", "", "", "", "0", "8 0 0 4", "10" },
				{ "3", "3", "3", "3", "", "", "", "", "........3", "8 8 4 0", "10" },
				{ "5", ".5", "..5", "...5", "", "", "", "", "........5", "8 8 4 4", "10" },
				{ "....6", "...6", "..6", ".6", "", "", "", "", "........6", "8 8 4 0", "10" },
				{ "00000", "", "", "", "", "", "", "", "........0", "8 8 0 5", "12" },
				{ "2222", "....2", "....2", "....2", "....2", "", "", "", "........2", "8 8 0 4", "60" } };
		for (String[] c : cases) {
			// copyOf keeps the nine board rows and drops the move and the score.
			AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", java.util.Arrays.copyOf(c, 9)));
			String[] m = c[9].split(" ");
			move(game, Integer.parseInt(m[0]), Integer.parseInt(m[1]), Integer.parseInt(m[2]), Integer.parseInt(m[3]));
			// rows() with no arguments is an empty board, so this also proves that no new balls
			// rose after a scoring move.
			assertEquals(c[9], rows(), board(game));
			assertEquals(c[9], c[10], text(game, R.id.Total));
		}

		// Row 0 ends as 0 0 0 1 0, so all five balls stay on the board and three new ones rise.
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", "000.0", "", "", "", "", "", "", "", "........1"));
		move(game, 8, 8, 0, 3);
		assertEquals("four and a ball of another colour make no line", 3 + 5, balls(game));
		assertEquals("0", text(game, R.id.Total));
	}

	@Test
	public void theTimerCountsSecondsMinutesAndHours() {
		// The first case rolls seconds into minutes. The second rolls into a two-digit hour, where
		// the space that pads single-digit hours disappears.
		AndrowaterLinesFree game = start(state(10, "123", " 0:00:59", "1"));
		idle(1000);
		assertEquals(" 0:01:00", text(game, R.id.Timer));
		game = start(state(10, "123", " 9:59:59", "1"));
		idle(1000);
		assertEquals("10:00:00", text(game, R.id.Timer));
	}
}
