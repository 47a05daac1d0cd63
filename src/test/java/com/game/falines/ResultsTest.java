/*
 * Robolectric tests of the results screen: each test either ends a game or opens the stored list
 * from the game, then checks the table rows, the record score, dialogs, toasts and what reached
 * the games service. The helpers build the results activity from the intent the game starts, read
 * rows back as "name score" strings and answer a row's long-press dialog. Static state
 * (Games.Leaderboards.submitted, Games.Achievements.unlocked, GoogleApiClient.refuseSignIn,
 * SQLResultGameDB.MaxScore) outlives a test, so tests clear the maps they check and the After hook
 * restores sign-in.
 */
package com.game.falines;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.game.sql.SQLResultGameDB;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.game.falines.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ResultsTest {

	@After
	public void signInWorksAgain() {
		// globalAndAchievementsOpenTheirScreens turns sign-in refusal on; without this reset every
		// later test in the same run would fail to sign in.
		GoogleApiClient.refuseSignIn = false;
	}

	/** Ends a game with the given score on a full board and opens the results screen it asks for. */
	private static SQLResultActivity endGame(int score) {
		String[] rows = almostFullBoard();
		AndrowaterLinesFree game = start(state(score, "123", " 0:05:00", rows));
		// The saved state carries the score and the time " 0:05:00"; this one move onto the nearly
		// full board ends the game, so the game starts the results activity that open picks up.
		move(game, 8, 7, 8, 8);
		return open(game);
	}

	private static SQLResultActivity open(AndrowaterLinesFree game) {
		// getNextStartedActivity takes the intent the game started, and setup() runs create, start
		// and resume so the screen is built as the game asked.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(SQLResultActivity.class, intent).setup().get();
	}

	/** Opens the list of results from the game's record, with the given scores stored first. */
	private static SQLResultActivity list(int... scores) {
		AndrowaterLinesFree game = start("");
		SQLResultGameDB db = new SQLResultGameDB(game);
		for (int i = 0; i < scores.length; i++)
			db.addResult("p" + i, " 0:01:0" + i, scores[i], String.valueOf(1765000000000L + i), 0);
		// Champ is the game's own route to the list; open then follows the intent it starts.
		game.findViewById(R.id.Champ).performClick();
		return open(game);
	}

	/** The rows shown: name and score of each. */
	private static List<String> shown(SQLResultActivity results) {
		TableLayout table = results.findViewById(R.id.ResTable);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < table.getChildCount(); i++)
			if (table.getChildAt(i) instanceof TableRow && table.getChildAt(i).getId() != R.id.Header) {
				TableRow row = (TableRow) table.getChildAt(i);
				rows.add(((TextView) row.getChildAt(1)).getText() + " " + ((TextView) row.getChildAt(2)).getText());
			}
		return rows;
	}

	private static TableRow row(SQLResultActivity results, int index) {
		// Offset 2 makes index 0 the table's third child, which the tests treat as the first
		// result row.
		return (TableRow) ((TableLayout) results.findViewById(R.id.ResTable)).getChildAt(2 + index);
	}

	/** Long-presses a row and chooses an item of its dialog, or Cancel when item is -1. */
	private static void choose(SQLResultActivity results, int index, int item) {
		row(results, index).performLongClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Picking an item then pressing Positive confirms it; with -1 nothing is picked and
		// Negative cancels, after which idle lets posted work finish before any assert.
		if (item >= 0)
			shadowOf(dialog).clickOnItem(item);
		dialog.getButton(item >= 0 ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(10);
	}

	private static boolean checked(TableRow row) {
		// A row counts as submitted when the image in its seventh cell holds a drawable.
		return ((ImageView) row.getChildAt(6)).getDrawable() != null;
	}

	private static void network(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline; true installs a connected Wi-Fi
		// network.
		if (!on)
			shadowOf(cm).setActiveNetworkInfo(null);
		else
			shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
					android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
					android.net.NetworkInfo.State.CONNECTED));
	}

	@Test
	public void aFinishedGameIsEnteredAndSaved() {
		Prefs.saveName(app(), "Ann");
		SQLResultActivity results = endGame(30);
		assertEquals(View.VISIBLE, results.findViewById(R.id.Current).getVisibility());
		// The first entry has no stored score at or above it, so its place is 1.
		assertEquals("1", text(results, R.id.Place));
		assertEquals("Ann", text(results, R.id.Name));
		assertEquals(" 0:05:0", text(results, R.id.Time).substring(0, 7));
		assertFalse(text(results, R.id.Date).isEmpty());
		assertEquals("30", text(results, R.id.Score));
		results.findViewById(R.id.Ok).performClick();
		// Ok saves the row and clears the saved game, so a finished game is not offered again.
		assertEquals("", Prefs.getGameState(results));
		assertEquals(View.GONE, results.findViewById(R.id.Current).getVisibility());
		assertEquals(List.of("Ann 30"), shown(results));
		// The row just saved is marked with the selected-row background.
		assertEquals(R.drawable.back_select_row, shadowOf(row(results, 0).getBackground()).getCreatedFromResId());

		Prefs.saveName(app(), "");
		results = endGame(20);
		assertEquals("place: one stored score at or above", "2", text(results, R.id.Place));
		((TextView) results.findViewById(R.id.Name)).setText("");
		results.findViewById(R.id.Ok).performClick();
		assertEquals(List.of("Ann 30", "me 20"), shown(results));

		results = endGame(20);
		results.findViewById(R.id.Cancel).performClick();
		assertTrue(results.isFinishing());
	}

	@Test
	public void theListShowsAPageAtATimeBestFirst() {
		// Ten scores against a page of eight: the first page shows the eight highest, best first,
		// and MaxScore is 90.
		SQLResultActivity results = list(5, 90, 40, 70, 10, 60, 30, 80, 20, 50);
		assertEquals(8, AllResources.pageResSize);
		assertEquals(List.of("p1 90", "p7 80", "p3 70", "p5 60", "p9 50", "p2 40", "p6 30", "p8 20"), shown(results));
		assertEquals(90, SQLResultGameDB.MaxScore);
		View more = results.findViewById(R.id.More);
		assertEquals(View.VISIBLE, more.getVisibility());
		// More appends the remaining two, so the lowest, 5, ends the list, and the button no
		// longer shows.
		more.performClick();
		assertEquals(10, shown(results).size());
		assertEquals("p0 5", shown(results).get(9));
		assertNotEquals(View.VISIBLE, more.getVisibility());
	}

	@Test
	public void theRowDialogDeletesSubmitsOrCancels() {
		Games.Leaderboards.submitted.clear();
		SQLResultActivity results = list(700, 300);
		// Cancel changes nothing but puts the first row back on the plain result background.
		choose(results, 0, -1);
		assertEquals(List.of("p0 700", "p1 300"), shown(results));
		assertEquals(R.drawable.back_result_row, shadowOf(row(results, 0).getBackground()).getCreatedFromResId());

		// Item 1 deletes the row, and MaxScore falls to the best one left, 300.
		choose(results, 0, 1);
		assertEquals(List.of("p1 300"), shown(results));
		assertEquals(300, SQLResultGameDB.MaxScore);

		// Item 0 submits the row's score to the leaderboard, marks the row and shows the submit
		// toast.
		choose(results, 0, 0);
		assertEquals(Long.valueOf(300), Games.Leaderboards.submitted.get(results.getString(R.string.leaderboard)));
		assertTrue(checked(row(results, 0)));
		assertEquals(AllResources.SUBMIT_GLOBAL, ShadowToast.getTextOfLatestToast());
		row(results, 0).performLongClick();
		// Once submitted, the dialog offers only delete, so Positive without a pick removes the
		// last row.
		assertEquals("a submitted row can only be deleted", 1, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(List.of(), shown(results));
		assertEquals("an empty table resets the record", 100, SQLResultGameDB.MaxScore);
	}

	@Test
	public void bothSavesAndSubmitsWithItsAchievements() {
		Games.Leaderboards.submitted.clear();
		Games.Achievements.unlocked.clear();
		SQLResultActivity results = endGame(650);
		results.findViewById(R.id.Both).performClick();
		// A score of 650 unlocks the 100, 300 and 600 achievements; the set keeps that order, so
		// the list comparison also checks the order.
		assertEquals(Long.valueOf(650), Games.Leaderboards.submitted.get(results.getString(R.string.leaderboard)));
		assertEquals(List.of(results.getString(R.string.achievement100), results.getString(R.string.achievement300),
				results.getString(R.string.achievement600)), new ArrayList<String>(Games.Achievements.unlocked));
		assertTrue(checked(row(results, 0)));
		assertEquals(AllResources.SUBMIT_GLOBAL, ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutANetworkADialogSaysSoAndItsOkTriesAgain() {
		Games.Leaderboards.submitted.clear();
		SQLResultActivity results = endGame(40);
		network(false);
		results.findViewById(R.id.Both).performClick();
		// Offline, Both still saves the row but submits nothing and shows the no-connection
		// dialog.
		assertEquals(List.of("me 40"), shown(results));
		assertTrue(Games.Leaderboards.submitted.isEmpty());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(AllResources.SUBMIT_NO_CONNECTION, shadowOf(dialog).getMessage().toString());
		network(true);
		// With the network back, the dialog's Ok repeats the submit, which now goes through.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		assertEquals(Long.valueOf(40), Games.Leaderboards.submitted.get(results.getString(R.string.leaderboard)));
		assertTrue(checked(row(results, 0)));

		network(false);
		results.findViewById(R.id.Global).performClick();
		network(true);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(10);
		// The same retry on Global ends by opening the leaderboard screen.
		assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shadowOf(results).getNextStartedActivity().getAction());
	}

	@Test
	public void globalAndAchievementsOpenTheirScreens() {
		SQLResultActivity results = list(10);
		results.findViewById(R.id.Achievements).performClick();
		assertEquals(Games.Achievements.getAchievementsIntent(null).getAction(),
				shadowOf(results).getNextStartedActivity().getAction());
		results.findViewById(R.id.Global).performClick();
		Intent leaderboard = shadowOf(results).getNextStartedActivity();
		assertEquals(results.getString(R.string.leaderboard), leaderboard.getStringExtra("leaderboard"));
		assertFalse(results.isFinishing());
		// A RESULT_OK from the leaderboard screen closes the results screen.
		shadowOf(results).receiveResult(leaderboard, android.app.Activity.RESULT_OK, null);
		assertTrue("back from the leaderboard", results.isFinishing());

		GoogleApiClient.refuseSignIn = true;
		results = list(10);
		results.findViewById(R.id.Global).performClick();
		// A refused sign-in shows the sign-in-failed toast in place of opening the leaderboard.
		assertEquals(results.getString(R.string.google_signin_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void rowsWithAWrongCheckValueAreDroppedAndAVersionOneTableIsUpgraded() {
		AndrowaterLinesFree game = start("");
		SQLResultGameDB db = new SQLResultGameDB(game);
		db.addResult("good", " 0:02:00", 40, "1765000000000", 0);
		db.addResult("bad", " 0:02:00", 50, "1765000000000", 0);
		// Changing total behind the class leaves the row's check value stale, so the next open
		// drops it: MaxScore becomes 40 and only one row is counted.
		db.getWritableDatabase().execSQL("UPDATE RESTB SET total = 55 WHERE name = 'bad'");
		db.close();
		new SQLResultGameDB(game);
		assertEquals(40, SQLResultGameDB.MaxScore);
		assertEquals(1, new SQLResultGameDB(game).getCountGreater("-1"));

		game.deleteDatabase("results.db");
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(game.getDatabasePath("results.db"), null);
		// A version 1 table has only these columns; opening it runs the upgrade.
		old.execSQL("CREATE TABLE RESTB (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, time TEXT NOT NULL,"
				+ " elapsed TEXT NOT NULL, total INTEGER)");
		old.execSQL("INSERT INTO RESTB (name, time, elapsed, total) VALUES (?, ?, ?, ?)",
				new Object[] { "old", "1700000000000", " 0:03:00", 70 });
		old.setVersion(1);
		old.close();
		// MaxScore starts at 100 so that 70 afterwards shows it was read from the upgraded table.
		SQLResultGameDB.MaxScore = 100;
		db = new SQLResultGameDB(game);
		assertEquals(70, SQLResultGameDB.MaxScore);
		// getCountGreater("70") gives 1 and ("71") gives 0, so it counts the scores at or above
		// its argument.
		assertEquals(1, db.getCountGreater("70"));
		assertEquals(0, db.getCountGreater("71"));
	}
}
