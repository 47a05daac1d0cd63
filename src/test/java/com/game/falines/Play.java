package com.game.falines;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.sql.SQLResultGameDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/** Sets up the game through its saved state and plays it as a player does. */
final class Play {

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A saved state "score;next;81 cells;timer" from up to nine rows of '.' (empty) or ball indices. */
	static String state(int score, String next, String timer, String... rows) {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 81; i++) {
			char c = i / 9 < rows.length && i % 9 < rows[i / 9].length() ? rows[i / 9].charAt(i % 9) : '.';
			cells.append(i == 0 ? "" : ":").append(c == '.' ? '9' : c);
		}
		return score + ";" + next + ";" + cells + ";" + timer;
	}

	/** Nine rows with ball (i + 2j) % 7 at row i, column j: no two neighbours share a colour. */
	static String[] fullBoard() {
		String[] rows = new String[9];
		for (int i = 0; i < 9; i++) {
			StringBuilder row = new StringBuilder();
			for (int j = 0; j < 9; j++)
				row.append((i + 2 * j) % 7);
			rows[i] = row.toString();
		}
		return rows;
	}

	/** A full board but for (0,0), (0,1) and (8,8): moving (8,7) to (8,8) leaves three cells for three balls. */
	static String[] almostFullBoard() {
		return with(with(with(fullBoard(), 0, 0, '.'), 0, 1, '.'), 8, 8, '.');
	}

	static String[] with(String[] rows, int x, int y, char c) {
		rows[x] = rows[x].substring(0, y) + c + rows[x].substring(y + 1);
		return rows;
	}

	static void setting(String key, Object value) {
		if (value instanceof Boolean)
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, (Boolean) value).commit();
		else
			PreferenceManager.getDefaultSharedPreferences(app()).edit().putString(key, (String) value).commit();
	}

	/** Starts the game as the launcher does, with the intro off and the given saved state. */
	static AndrowaterLinesFree start(String state) {
		Prefs.setNotShowIntro(app(), true);
		Prefs.setGameState(app(), state);
		return launch();
	}

	static AndrowaterLinesFree launch() {
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		CSound.isOn = true;
		SQLResultGameDB.MaxScore = 100;
		// The same throws on every run.
		ReflectionHelpers.setStaticField(CGameField.class, "rnd", new java.util.Random(7));
		AndrowaterLinesFree game = Robolectric.buildActivity(AndrowaterLinesFree.class).setup().get();
		idle(10);
		return game;
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static View cell(Activity game, int x, int y) {
		return ((ViewGroup) ((ViewGroup) game.findViewById(R.id.Grid)).getChildAt(x)).getChildAt(y);
	}

	static ImageView image(Activity game, int x, int y) {
		return (ImageView) ((ViewGroup) cell(game, x, y)).getChildAt(0);
	}

	/** Taps a cell and lets the animations that follow run. */
	static void tap(Activity game, int x, int y) {
		cell(game, x, y).performClick();
		idle(1500);
	}

	static void move(Activity game, int x, int y, int toX, int toY) {
		tap(game, x, y);
		tap(game, toX, toY);
	}

	static String toast() {
		return ((TextView) org.robolectric.shadows.ShadowToast.getLatestToast().getView()).getText().toString();
	}

	/** The class name of the screen that the activity started last. */
	static String started(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The board as shown: a row per line, '.' for an empty cell, the ball's index, or '?'. */
	static String board(Activity game) {
		StringBuilder b = new StringBuilder();
		for (int x = 0; x < 9; x++) {
			for (int y = 0; y < 9; y++) {
				ImageView image = image(game, x, y);
				int ball = AllResources.indexOf(image.getDrawable());
				b.append(image.getVisibility() != View.VISIBLE ? '.' : ball == -1 ? '?' : (char) ('0' + ball));
			}
			b.append(x < 8 ? "\n" : "");
		}
		return b.toString();
	}

	/** The next balls shown, as the saved state writes them: ball index + 1 each. */
	static String next(Activity game) {
		ViewGroup next = game.findViewById(R.id.Next);
		StringBuilder b = new StringBuilder();
		for (int i = 1; i <= 3; i++)
			b.append(java.util.Arrays.asList(AllResources.allNextBalls).indexOf(((ImageView) next.getChildAt(i)).getDrawable()) + 1);
		return b.toString();
	}

	static int balls(Activity game) {
		return board(game).replaceAll("[^0-6]", "").length();
	}

	static String rows(String... rows) {
		StringBuilder b = new StringBuilder();
		for (int x = 0; x < 9; x++)
			b.append(x < rows.length ? rows[x] : ".........").append(x < 8 ? "\n" : "");
		return b.toString();
	}

	static boolean shows(Activity game, int x, int y, Drawable d) {
		return image(game, x, y).getVisibility() == View.VISIBLE && image(game, x, y).getDrawable() == d;
	}

	static ShadowSoundPool sounds(AndrowaterLinesFree game) {
		CGameField field = ReflectionHelpers.getField(game, "gameField");
		SoundPool pool = ReflectionHelpers.getField(field.getSound(), "soundPool");
		return shadowOf(pool);
	}
}
