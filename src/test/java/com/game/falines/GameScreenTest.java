/*
 * Drives the main game screen as a player does, by tapping cells, buttons and menu items from a
 * state seeded through Play.start. The checks then read the views, the saved state in Prefs, the
 * sounds recorded by the shadow SoundPool and the intents the activity started. Play.launch seeds
 * the field's random generator with 7 and sets the record to 100, so risen balls and the record
 * shown repeat on every run.
 */
package com.game.falines;

import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.game.falines.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	@Test
	public void firstStartShowsANewGameAndTheIntro() {
		// launch() writes no saved state and leaves the intro flag alone, so with the fresh
		// preferences of each test the game behaves as on a first start.
		AndrowaterLinesFree game = launch();
		assertEquals(5, balls(game));
		assertEquals(R.drawable.back_top_280, (int) AllResources.backUnderwater);
		// Next balls are read as ball index + 1, so each of the three must be a digit from 1 to 7.
		assertTrue(next(game).matches("[1-7]{3}"));
		assertEquals(" 0:00:00", text(game, R.id.Timer));
		idle(1000);
		assertEquals(" 0:00:01", text(game, R.id.Timer));
		assertEquals("0", text(game, R.id.Total));
		// 100 comes from SQLResultGameDB.MaxScore, which launch() sets.
		assertEquals("100", text(game, R.id.Champ));
		assertTrue(((LinearLayout) game.findViewById(R.id.adLayout)).getChildAt(0) instanceof AdView);
		// The intro is started for a result; IntroAndSettingsTest feeds that result back to the
		// game.
		Intent intro = shadowOf(game).getNextStartedActivityForResult().intent;
		assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());

		// start() sets the do-not-show-intro flag, so no intro is requested.
		assertNull(shadowOf(start("")).getNextStartedActivityForResult());
		// Four times the reference screen: the drawable is decoded at half size, then scaled to full.
		assertEquals(816, new CScaleHelper(game, new Point(2400, 4096)).scale(R.drawable.results_hd_plus)
				.getIntrinsicWidth());
	}

	@Test
	public void aBallMovesAlongItsPathAndThreeBallsRise() {
		// Ball 5 sits at (0,0) and row 0 is otherwise empty, so it can reach (0,8) in a straight
		// line.
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", "5........", "234......"));
		cell(game, 0, 0).performClick();
		assertSame(AllResources.backCellSelected, cell(game, 0, 0).getBackground());
		assertNotNull(image(game, 0, 0).getAnimation());
		cell(game, 0, 8).performClick();
		// Straight after the second click the target is still empty because the ball is being
		// animated along its way; after 1500 ms it has arrived.
		assertEquals("the ball is on its way", '.', board(game).charAt(8));
		idle(1500);
		assertEquals('5', board(game).charAt(8));
		// The start cell is only required to differ from '5' because a risen ball may land there.
		assertNotEquals('5', board(game).charAt(0));
		// The four balls of the seeded state plus three risen ones make seven, as the move made no
		// line.
		assertEquals(4 + 3, balls(game));
		assertTrue(next(game).matches("[1-7]{3}"));
		// The saved state writes its cells as digits joined by ':' with 9 for an empty cell.
		// Converting the shown board the same way must match field 2, and field 1 must hold the
		// next balls, so the move is saved at once.
		assertEquals(board(game).replace("\n", "").replace('.', '9').replaceAll("(?<=.)(?=.)", ":"),
				Prefs.getGameState(game).split(";")[2]);
		assertEquals(next(game), Prefs.getGameState(game).split(";")[1]);

		setting("animate_path", false);
		// Positions are flat indices into the 81 cells; index i is row i / 9, column i % 9, so 8
		// is (0,8). from is the first cell showing ball 5 and to is the first empty cell.
		int from = board(game).replace("\n", "").indexOf('5');
		cell(game, from / 9, from % 9).performClick();
		int to = board(game).replace("\n", "").indexOf('.');
		cell(game, to / 9, to % 9).performClick();
		assertEquals("without the animation the ball is there at once", '5', board(game).replace("\n", "").charAt(to));
	}

	@Test
	public void aBlockedMoveShowsTheMarkerAndKeepsTheBall() {
		// Ball 0 at (0,0) is boxed in by the 2s at (0,1) and (1,0), so (4,4) cannot be reached.
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", "02.......", "2........"));
		tap(game, 0, 0);
		cell(game, 4, 4).performClick();
		assertTrue(shows(game, 4, 4, AllResources.noPathImage));
		assertNotNull(image(game, 4, 4).getAnimation());
		assertTrue(sounds(game).wasResourcePlayed(R.raw.nea));
		idle(1500);
		// After the marker's time the board is unchanged: the ball stayed and no balls rose for
		// the failed move.
		assertEquals(rows("02.......", "2........"), board(game));
		// A failed move leaves the game ready for a new selection; the 2 at (0,1) can still move
		// to (0,2).
		move(game, 0, 1, 0, 2);
		assertEquals('2', board(game).charAt(2));
	}

	@Test
	public void aLineOfFiveScoresAndPassingTheRecordGivesTheCrown() {
		// Four 0s in row 0 plus the 0 from (2,8) make five, worth 10. That is below the record of
		// 100, so the plain shell shows and no fanfare plays.
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", "0000.....", ".........", "........0"));
		move(game, 2, 8, 0, 4);
		assertEquals(rows(), board(game));
		assertEquals("10", text(game, R.id.Total));
		assertEquals("+10", toast());
		assertEquals(R.drawable.shell0, shadowOf(game.findViewById(R.id.Total).getBackground()).getCreatedFromResId());
		assertFalse(sounds(game).wasResourcePlayed(R.raw.fanfare));

		// Row 0 already holds five 0s, so the ball from (2,5) makes six, worth 12. 95 + 12 = 107
		// passes the record of 100, which brings the crown, the new-record background and the
		// fanfare.
		game = start(state(95, "123", " 0:00:10", "00000....", ".........", ".....0..."));
		move(game, 2, 5, 0, 5);
		assertEquals("107", text(game, R.id.Total));
		assertSame(AllResources.shellcrown, game.findViewById(R.id.Total).getBackground());
		assertEquals(R.drawable.results_n, shadowOf(game.findViewById(R.id.Champ).getBackground()).getCreatedFromResId());
		assertTrue(sounds(game).wasResourcePlayed(R.raw.fanfare));
	}

	@Test
	public void linesMadeByThrownBallsGoWithoutPoints() {
		// fullBoard gives no two neighbours the same colour. After this row 0 reads 0.0.0 and
		// (8,8) is empty.
		String[] rows = fullBoard();
		for (int y = 0; y < 5; y++)
			with(rows, 0, y, y % 2 == 0 ? '0' : '.');
		// Next "111" means three balls of index 0. After the move exactly (0,1), (0,3) and (8,7)
		// are empty, so all three land there and two of them complete 00000 in row 0.
		AndrowaterLinesFree game = start(state(30, "111", " 0:00:10", with(rows, 8, 8, '.')));
		move(game, 8, 7, 8, 8);
		assertEquals(".....", board(game).substring(0, 5));
		assertEquals("30", text(game, R.id.Total));
	}

	@Test
	public void withConfirmTargetTheFirstTapMarksTheCell() {
		// With confirm on, the first tap on a target only marks it. Tapping another cell, here the
		// ball at (1,0), clears the mark, and a second tap on the marked cell makes the move.
		setting("gen_confirm_target", true);
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", "5........", "234......"));
		tap(game, 0, 0);
		tap(game, 0, 8);
		assertTrue(shows(game, 0, 8, AllResources.targetImage));
		assertEquals('5', board(game).charAt(0));
		tap(game, 1, 0);
		assertFalse(image(game, 0, 8).getVisibility() == View.VISIBLE);
		tap(game, 0, 0);
		tap(game, 0, 8);
		tap(game, 0, 8);
		assertEquals('5', board(game).charAt(8));
		assertNotEquals('5', board(game).charAt(0));
	}

	@Test
	public void hourglassPausesAndResumeGoesOn() {
		// The hourglass pauses the game. After 3 s the timer still reads 10, the overlay says
		// Pause, and taps on cells select nothing.
		AndrowaterLinesFree game = start(state(20, "123", " 0:00:10", "1........", "222......"));
		String board = board(game);
		game.findViewById(R.id.Hourglass).performClick();
		idle(3000);
		View overlay = (View) game.findViewById(R.id.GameOverText).getParent();
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertEquals("Pause", text(game, R.id.GameOverText));
		assertEquals(" 0:00:10", text(game, R.id.Timer));
		View resume = game.findViewById(R.id.ResumeOrSave);
		assertEquals(View.VISIBLE, resume.getVisibility());
		assertSame(AllResources.resume, resume.getBackground());
		tap(game, 0, 0);
		assertNotSame(AllResources.backCellSelected, cell(game, 0, 0).getBackground());

		resume.performClick();
		// One second after resuming the timer reads 11, so the clock stood still during the 3 s
		// pause.
		idle(1000);
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertEquals(" 0:00:11", text(game, R.id.Timer));
		assertEquals(board, board(game));
		assertEquals("20", text(game, R.id.Total));
	}

	@Test
	public void undoTakesBackOneMoveForFiftyPoints() {
		// Undo costs 50 points: 60 - 50 leaves 10. It restores the board and the next balls "123",
		// and it is offered only after a move.
		String before = state(60, "123", " 0:00:10", "1........", "222......");
		AndrowaterLinesFree game = start(before);
		View undo = game.findViewById(R.id.Undo);
		assertNotEquals(View.VISIBLE, undo.getVisibility());
		move(game, 0, 0, 0, 8);
		assertEquals(View.VISIBLE, undo.getVisibility());
		undo.performClick();
		idle(1000);
		assertEquals(rows("1........", "222......"), board(game));
		assertEquals("10", text(game, R.id.Total));
		assertEquals("123", next(game));
		assertNotEquals(View.VISIBLE, undo.getVisibility());

		move(game, 0, 0, 0, 8);
		assertNotEquals("under 50 points there is no undo", View.VISIBLE, undo.getVisibility());
	}

	@Test
	public void startOverAndTheMenuRestartBeginANewGame() {
		// The StartOver button and the restart menu item must both deal a fresh game: score 0,
		// clock at zero and five balls.
		AndrowaterLinesFree game = start(state(40, "123", " 0:07:10", "1........", "222......"));
		game.findViewById(R.id.StartOver).performClick();
		idle(10);
		assertEquals("0", text(game, R.id.Total));
		assertEquals(" 0:00:00", text(game, R.id.Timer));
		assertEquals(5, balls(game));

		game = start(state(40, "123", " 0:07:10", "1........", "222......"));
		shadowOf(game).clickMenuItem(R.id.menu_restart);
		idle(10);
		assertEquals("0", text(game, R.id.Total));
		assertEquals(" 0:00:00", text(game, R.id.Timer));
		assertEquals(5, balls(game));
	}

	@Test
	public void aSavedGameIsRestoredAndAnUnreadableOneStartsANewGame() {
		AndrowaterLinesFree game = start(state(120, "315", " 1:04:17", "1.....6..", "", "..2...5.."));
		assertEquals(rows("1.....6..", ".........", "..2...5.."), board(game));
		assertEquals("120", text(game, R.id.Total));
		assertEquals("315", next(game));
		assertEquals(" 1:04:17", text(game, R.id.Timer));

		// Each state must be rejected as a whole. The cases are too few fields, next balls of 0
		// (one below the smallest index + 1), 80 cells after "9:9;" loses one, and a negative ball
		// index.
		for (String unreadable : new String[] { "1;2;3", state(10, "000", " 0:00:10", "1"),
				state(10, "123", " 0:00:10", "1").replace("9:9;", "9;"), state(10, "123", " 0:00:10", "1").replace("1:9", "-1:9") }) {
			game = start(unreadable);
			assertEquals(unreadable, 5, balls(game));
			assertEquals("0", text(game, R.id.Total));
		}
		game = start(state(0, "123", " 0:04:17", "12345"));
		assertEquals("an untouched game starts its clock again", " 0:00:00", text(game, R.id.Timer));
	}

	@Test
	public void aFullBoardEndsTheGame() {
		// Once (8,7) moves to (8,8), the three risen balls fill the last three cells and the game
		// ends. The elapsed time is compared only up to its tens of seconds because the two taps
		// idle for 3 s.
		String[] rows = almostFullBoard();
		AndrowaterLinesFree game = start(state(30, "123", " 0:05:00", rows));
		move(game, 8, 7, 8, 8);
		Intent results = shadowOf(game).getNextStartedActivity();
		assertEquals(SQLResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(30, results.getIntExtra("score", 0));
		assertEquals(" 0:05:0", results.getStringExtra("elapsed").substring(0, 7));

		// With a score of 0 no results screen opens; the end text shows instead, and the
		// resume-or-save button is hidden.
		game = start(state(0, "123", " 0:05:00", rows));
		move(game, 8, 7, 8, 8);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertEquals(View.VISIBLE, ((View) game.findViewById(R.id.GameOverText).getParent()).getVisibility());
		assertEquals(AllResources.ENDGAME, text(game, R.id.GameOverText));
		assertEquals(View.GONE, game.findViewById(R.id.ResumeOrSave).getVisibility());
	}

	@Test
	public void theFreeVersionEndsAtAThousandPoints() {
		// 990 + 10 for the line reaches the limit of 1000, which ends the game with the upgrade
		// text and the save button.
		AndrowaterLinesFree game = start(state(990, "123", " 0:30:00", "0000.....", ".........", "........0"));
		move(game, 2, 8, 0, 4);
		View upgrade = game.findViewById(R.id.UpgradeText);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		assertEquals(game.getString(R.string.upgrade), text(game, R.id.UpgradeText));
		assertEquals(View.VISIBLE, ((View) game.findViewById(R.id.GameOverText).getParent()).getVisibility());
		assertSame(AllResources.save, game.findViewById(R.id.ResumeOrSave).getBackground());

		// launch() rather than start() keeps the state the game saved, since start() would
		// overwrite it.
		game = launch();
		assertEquals("1000", text(game, R.id.Total));
		assertEquals("the game can't be resumed", View.VISIBLE, game.findViewById(R.id.UpgradeText).getVisibility());
		game.findViewById(R.id.Hourglass).performClick();
		// The game ended at the limit cannot be paused.
		assertNotEquals(AllResources.PAUSEGAME, text(game, R.id.GameOverText));
		// The upgrade text opens the store page and closes the game.
		game.findViewById(R.id.UpgradeText).performClick();
		Intent store = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.game.flines", store.getDataString());
		assertTrue(game.isFinishing());
	}

	@Test
	public void soundsPlayWhileTheirSettingAndTheSpeakerAreOn() {
		setting("sound_select", true);
		// Row 0 holds five 0s and the ball from (2,5) makes six, and 95 + 12 passes the record of
		// 100. That one move must therefore play the slip, bubbles, drop and fanfare sounds.
		AndrowaterLinesFree game = start(state(95, "123", " 0:00:10", "00000....", "3........", ".....0...", "", "4"));
		move(game, 2, 5, 0, 5);
		for (int sound : new int[] { R.raw.slip, R.raw.bubbles, R.raw.drop, R.raw.fanfare })
			assertTrue(sounds(game).wasResourcePlayed(sound));
		// A move that makes no line brings risen balls and the rise sound.
		move(game, 1, 0, 1, 8);
		assertTrue(sounds(game).wasResourcePlayed(R.raw.rise));

		View speaker = game.findViewById(R.id.Speaker);
		// The speaker button mutes every sound until it is pressed again, whatever the settings
		// say.
		speaker.performClick();
		assertEquals(R.drawable.top_speaker_x, shadowOf(speaker.getBackground()).getCreatedFromResId());
		sounds(game).clearPlayed();
		move(game, 4, 0, 4, 8);
		assertTrue(sounds(game).getResourcePlaybacks(R.raw.slip).isEmpty() && sounds(game).getResourcePlaybacks(R.raw.rise).isEmpty());
		speaker.performClick();
		assertEquals(R.drawable.top_speaker, shadowOf(speaker.getBackground()).getCreatedFromResId());

		// sound_path off silences only the bubbles of the moving ball; the slip sound still plays.
		setting("sound_path", false);
		move(game, 1, 8, 7, 8);
		assertFalse(sounds(game).wasResourcePlayed(R.raw.bubbles));
		assertTrue(sounds(game).wasResourcePlayed(R.raw.slip));
	}

	@Test
	public void theGameMenuOpensEachScreen() {
		AndrowaterLinesFree game = start("");
		shadowOf(game).clickMenuItem(R.id.menu_settings);
		assertEquals(Prefs.class.getName(), started(game));
		shadowOf(game).clickMenuItem(R.id.menu_intro);
		assertEquals(IntroActivity.class.getName(), started(game));
		shadowOf(game).clickMenuItem(R.id.menu_result);
		Intent results = shadowOf(game).getNextStartedActivity();
		assertEquals(SQLResultActivity.class.getName(), results.getComponent().getClassName());
		// Results opened from the menu carry score -1, unlike the game's real score at game over.
		assertEquals(-1, results.getIntExtra("score", 0));
		shadowOf(game).clickMenuItem(R.id.menu_about);
		assertEquals(AllResources.ABOUT, toast());
		assertTrue(AllResources.ABOUT.startsWith("Lines Free v1.0\n"));
		shadowOf(game).clickMenuItem(R.id.menu_exit);
		assertTrue(game.isFinishing());
	}
}
