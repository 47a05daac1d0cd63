/*
 * Tests the intro that the game starts for a result, and the settings screen. intro() builds the
 * intro from the intent the game requested, and back() returns the intro's result to the game, so
 * the game's reaction can be checked. The settings tests pair each preference key with its Prefs
 * getter, and check when the show-target option is enabled.
 */
package com.game.falines;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static com.game.falines.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroAndSettingsTest {

	/**
	 * This consumes the game's pending request, so it needs a fresh launch or a new request such
	 * as the IntroSm click.
	 */
	private static ActivityController<IntroActivity> intro(AndrowaterLinesFree game) {
		Intent request = shadowOf(game).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(IntroActivity.class, request).setup();
	}

	/** The game receives what the intro returned. */
	private static void back(AndrowaterLinesFree game, IntroActivity intro) {
		// The intro must have finished first. The Intent naming IntroActivity lets Robolectric
		// match the pending request and pass its request code.
		assertTrue(intro.isFinishing());
		shadowOf(game).receiveResult(new Intent(intro, IntroActivity.class), shadowOf(intro).getResultCode(),
				shadowOf(intro).getResultIntent());
	}

	@Test
	public void theIntroShowsItsTipsAndLeadsToTheGame() {
		AndrowaterLinesFree game = launch();
		ActivityController<IntroActivity> controller = intro(game);
		IntroActivity intro = controller.get();
		// Only the font file name is compared; any path before it is removed.
		assertEquals("ARLRDBD.TTF", shadowOf(((TextView) intro.findViewById(R.id.Title)).getTypeface())
				.getFontDescription().getFamilyName().replaceAll(".*/", ""));
		ViewGroup hints = intro.findViewById(R.id.ActionHints);
		for (int i = 0; i < hints.getChildCount(); i++)
			assertEquals(200, hints.getChildAt(i).getBackground().getAlpha());
		// On the intro, the score and hourglass views only show tips as toasts.
		intro.findViewById(R.id.Total).performClick();
		assertEquals(intro.getString(R.string.intro_score_text), toast());
		intro.findViewById(R.id.Hourglass).performClick();
		assertEquals(intro.getString(R.string.intro_hourglass), toast());

		View help = intro.findViewById(R.id.Help);
		// Help toggles: the first click starts the animation and the second restores the still
		// background.
		help.performClick();
		assertTrue(((AnimationDrawable) help.getBackground()).isRunning());
		help.performClick();
		assertEquals(R.drawable.play_button_back, shadowOf(help.getBackground()).getCreatedFromResId());

		intro.findViewById(R.id.Settings).performClick();
		assertEquals(Prefs.class.getName(), started(intro));
		intro.findViewById(R.id.Champ).performClick();
		Intent results = shadowOf(intro).getNextStartedActivity();
		assertEquals(SQLResultActivity.class.getName(), results.getComponent().getClassName());
		assertEquals(-1, results.getIntExtra("score", 0));
		// Pausing and stopping stands in for the settings and results screens covering the intro,
		// which must not finish.
		controller.pause().stop();
		assertFalse("the intro stays behind those screens", intro.isFinishing());
		controller.start().resume();

		// The checkbox sets the do-not-show flag; the game then shows its hints and hides them
		// within 3.5 s.
		intro.findViewById(R.id.IChBox).performClick();
		intro.findViewById(R.id.ToGame).performClick();
		back(game, intro);
		View gameHints = game.findViewById(R.id.ActionHints);
		assertEquals(View.VISIBLE, gameHints.getVisibility());
		idle(3500);
		assertEquals(View.INVISIBLE, gameHints.getVisibility());
		assertFalse(game.isFinishing());
		// Play.launch does not touch the flag, so it still holds what the intro saved.
		assertNull("do not show again", shadowOf(Play.launch()).getNextStartedActivityForResult());
	}

	@Test
	public void exitInTheIntroClosesTheGameToo() {
		AndrowaterLinesFree game = launch();
		IntroActivity intro = intro(game).get();
		intro.findViewById(R.id.Exit).performClick();
		back(game, intro);
		assertTrue(game.isFinishing());
	}

	@Test
	public void theIntroMenuPlaysExitsAndOpensScreens() {
		AndrowaterLinesFree game = launch();
		IntroActivity intro = intro(game).get();
		shadowOf(intro).clickMenuItem(R.id.menu_about);
		assertEquals(AllResources.ABOUT, toast());
		shadowOf(intro).clickMenuItem(R.id.menu_result);
		assertEquals(SQLResultActivity.class.getName(), started(intro));
		shadowOf(intro).clickMenuItem(R.id.menu_settings);
		assertEquals(Prefs.class.getName(), started(intro));
		// The result's data string says whether the game should close: "false" after play, "true"
		// after exit.
		shadowOf(intro).clickMenuItem(R.id.menu_play);
		assertEquals("false", shadowOf(intro).getResultIntent().getDataString());
		back(game, intro);
		assertFalse(game.isFinishing());

		game.findViewById(R.id.IntroSm).performClick();
		intro = intro(game).get();
		shadowOf(intro).clickMenuItem(R.id.menu_exit);
		assertEquals("true", shadowOf(intro).getResultIntent().getDataString());
		back(game, intro);
		assertTrue(game.isFinishing());
	}

	/**
	 * KEYS and getters() are parallel arrays: entry i of getters() must read the preference
	 * KEYS[i], so their order has to match.
	 */
	private static final String[] KEYS = { "gen_prevent_sleep", "gen_confirm_target", "gen_show_target", "gen_timer",
			"gen_opacity", "sound_fanfare", "sound_path", "sound_no_path_found", "sound_collapse", "sound_rise",
			"sound_select", "animate_collapse", "animate_path", "animate_select", "animate_rise", "animate_total" };

	private static Object[] getters() {
		return new Object[] { Prefs.getGeneralPreventSleep(app()), Prefs.getGeneralConfirmTarget(app()),
				Prefs.getGeneralShowTarget(app()), Prefs.getGeneralShowTimer(app()), Prefs.getGeneralBoardOpacity(app()),
				Prefs.getSoundFanfare(app()), Prefs.getSoundPath(app()), Prefs.getSoundNoPath(app()),
				Prefs.getSoundCollapse(app()), Prefs.getSoundRise(app()), Prefs.getSoundSelect(app()),
				Prefs.getAnimateCollapse(app()), Prefs.getAnimatePath(app()), Prefs.getAnimateSelect(app()),
				Prefs.getAnimateRise(app()), Prefs.getAnimateTotal(app()) };
	}

	/**
	 * Prefs is built with the exact intent the game's Settings button sent.
	 */
	private static ActivityController<Prefs> openSettings() {
		AndrowaterLinesFree game = start("");
		game.findViewById(R.id.Settings).performClick();
		return Robolectric.buildActivity(Prefs.class, shadowOf(game).getNextStartedActivity()).setup();
	}

	@SuppressWarnings("deprecation")
	private static void click(Prefs prefs, String key) {
		ListAdapter items = prefs.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < items.getCount(); i++)
			if (key.equals(((Preference) items.getItem(i)).getKey()))
				prefs.getListView().performItemClick(null, i, i);
	}

	@SuppressWarnings("deprecation")
	@Test
	public void settingsListEveryPreferenceWithItsDefault() {
		// Read before the screen opens, so these are the defaults. The opacity getter must return
		// the same String as the list's value for equals to hold.
		Object[] defaults = getters();
		Prefs prefs = openSettings().get();
		PreferenceScreen screen = prefs.getPreferenceScreen();
		for (int i = 0; i < KEYS.length; i++) {
			Preference p = screen.findPreference(KEYS[i]);
			assertEquals(KEYS[i], defaults[i],
					p instanceof ListPreference ? ((ListPreference) p).getValue() : ((CheckBoxPreference) p).isChecked());
		}
		assertArrayEquals(defaults, getters());
		// Entry values are strings, so the opacity is stored and read as "200", not as a number.
		assertEquals("200", ((ListPreference) screen.findPreference("gen_opacity")).getEntryValues()[3]);
		shadowOf(prefs).clickMenuItem(R.id.menu_about);
		assertEquals(AllResources.ABOUT, toast());
	}

	@SuppressWarnings("deprecation")
	@Test
	public void showTargetIsEnabledOnlyWithoutConfirmAndWithPathAnimation() {
		setting("gen_show_target", true);
		setting("sound_path", true);
		ActivityController<Prefs> controller = openSettings();
		Prefs prefs = controller.get();
		Preference showTarget = prefs.getPreferenceScreen().findPreference("gen_show_target");
		assertTrue(showTarget.isEnabled());

		// Turning confirm on disables show-target and also clears the stored show-target and
		// sound_path values.
		click(prefs, "gen_confirm_target");
		assertFalse(showTarget.isEnabled());
		assertFalse(Prefs.getGeneralShowTarget(prefs) || Prefs.getSoundPath(prefs));
		assertFalse(((CheckBoxPreference) showTarget).isChecked());
		click(prefs, "animate_path");
		assertFalse("confirm is still on", showTarget.isEnabled());
		click(prefs, "animate_path");
		click(prefs, "gen_confirm_target");
		assertTrue(showTarget.isEnabled());

		// Path animation off disables show-target by itself, even with confirm off.
		click(prefs, "animate_path");
		assertFalse(showTarget.isEnabled());
		click(prefs, "animate_path");
		assertTrue(showTarget.isEnabled());

		setting("gen_confirm_target", true);
		// A value changed behind the screen is applied when the screen resumes.
		controller.pause().resume();
		assertFalse("checked again when the screen shows", showTarget.isEnabled());
	}

	@Test
	public void settingsTakeEffectInTheGame() {
		for (String key : new String[] { "gen_timer", "animate_select", "animate_path", "animate_rise",
				"animate_collapse", "animate_total" })
			setting(key, false);
		setting("gen_prevent_sleep", true);
		// List preferences store strings, so the opacity is given as "64".
		setting("gen_opacity", "64");
		AndrowaterLinesFree game = start(state(0, "123", " 0:00:10", "0000.", "", "", "", "", "", "", "5", "0"));
		assertEquals(View.INVISIBLE, game.findViewById(R.id.Timer).getVisibility());
		assertTrue(game.findViewById(R.id.Screen).getKeepScreenOn());
		assertEquals(64, cell(game, 4, 4).getBackground().getAlpha());

		// Row 7 holds ball 5, row 0 holds 0000 and (8,0) a 0. With the animations off, the move
		// and the three risen balls appear without waiting: 1 + 4 + 1 + 3 = 9.
		cell(game, 7, 0).performClick();
		assertNull(image(game, 7, 0).getAnimation());
		cell(game, 7, 8).performClick();
		assertEquals("moved and three balls risen at once", 1 + 4 + 1 + 3, balls(game));
		// Clearing the toasts first means the missing "+10" toast can only be due to animate_total
		// being off.
		ShadowToast.reset();
		cell(game, 8, 0).performClick();
		cell(game, 0, 4).performClick();
		assertEquals("removed at once", ".....", board(game).substring(0, 5));
		assertEquals("10", text(game, R.id.Total));
		assertNull(ShadowToast.getLatestToast());
	}
}
