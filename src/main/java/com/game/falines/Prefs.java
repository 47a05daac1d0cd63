/*
 * Hosts the settings screen built from R.xml.settings and also gives static access to stored
 * values for the rest of the game. Settings values are read from the default SharedPreferences.
 * Game state, the intro flag, the player name and the continue state are kept in a private file
 * named "shared". Both change listeners and onResume route into setShowTargetEnabled, which
 * decides whether gen_show_target may be toggled and clears it and sound_path when it may not. The
 * options menu handles only the about toast.
 */
package com.game.falines;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

public class Prefs extends PreferenceActivity
{
		private CScaleHelper	sc;
		
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
        Point screenDimention = new Point();
        
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        	display.getSize(screenDimention);
        else
        	screenDimention = new Point(display.getWidth(), display.getHeight());
    
        // Built in onCreate and used only for the about toast in the options menu.
        sc = new CScaleHelper(this, screenDimention);
        
		addPreferencesFromResource(R.xml.settings);
		
		// Both listeners below capture this screen so they can reach the gen_show_target and
		// sound_path entries.
		final PreferenceScreen screen = getPreferenceScreen();
		// A change listener runs before the new value is stored, so setShowTargetEnabled still
		// reads the old confirm value; code 0 selects the branch written for that case.
		Preference pref = screen.findPreference("gen_confirm_target");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				setShowTargetEnabled(screen, 0);
				// Returning true lets the new value be saved.
				return true;
			}
		});

		pref = screen.findPreference("animate_path");
		pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
		{
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue)
			{
				// The animate_path change affects the target option only while confirm is off.
				if(!getGeneralConfirmTarget(Prefs.this))
				{
					setShowTargetEnabled(screen, 1);
				}				
				return true;
			}
		});
	}

	
	/**
	 * prefCode picks the rule: null for a fresh check with stored values, 0 when
	 * gen_confirm_target is changing, and 1 when animate_path is changing; in the last two cases
	 * the value being changed is still the old one.
	 */
	private void setShowTargetEnabled(final PreferenceScreen screen, final Integer prefCode) 
	{
		boolean genConfirm = getGeneralConfirmTarget(this);
		boolean animatePath = getAnimatePath(this);
		boolean enabled = true;
		// From onResume both values are current, and the option is disabled when confirm is on or
		// animation is off; for example, confirm false with animate true keeps it enabled.
		if(prefCode == null)
		{
			if (genConfirm || !animatePath) 
			{
				enabled = false;
			}
		}
		else if(prefCode == 0)
		{
			// Confirm is about to flip, so an old false means it is being turned on; for example,
			// old confirm false with animate true gives !false, so the option is disabled.
			if (!genConfirm || !animatePath) 
			{
				enabled = false;
			}
		}
		else
		{
			// Animation is about to flip, so an old true means it is being turned off, which
			// disables the option.
			if(animatePath)
			{
				enabled = false;
			}
			
		}

		final String target = "gen_show_target";
		// Disabling also unchecks gen_show_target and sound_path both in storage and on screen;
		// enabling leaves both as they are.
		if(!enabled)
		{
			setMark(screen, target, false);
			setMark(screen, "sound_path", false);
		}
		// Only greys the entry in or out; it does not change its stored value.
		screen.findPreference(target).setEnabled(enabled);	
	}
	
	/**
	 * Writes the value to the default preferences first, then updates the checkbox so the view
	 * matches; the key must name a CheckBoxPreference on this screen for the cast to succeed.
	 */
	private void setMark(final PreferenceScreen screen, String mark, boolean value)
	{
		final Context context = screen.getContext();
		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        sharedPreferences.edit().putBoolean(mark, value).commit();
		CheckBoxPreference preference = (CheckBoxPreference)screen.findPreference(mark);
		preference.setChecked(value);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		final PreferenceScreen screen = getPreferenceScreen();
		// Rechecks with stored values on every return to the screen.
		setShowTargetEnabled(screen, null);
	}

	/**
	 * Each getter reads the default preferences, and its second argument is the value returned
	 * when the key was never stored.
	 */
	public static boolean getGeneralPreventSleep(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("gen_prevent_sleep", false);
	}
	
	public static boolean getGeneralConfirmTarget(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("gen_confirm_target", false);
	}

	public static boolean getGeneralShowTarget(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("gen_show_target", false);
	}

	public static boolean getGeneralShowTimer(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("gen_timer", true);
	}

	/**
	 * Opacity is kept as a string with default "200", so callers must parse it.
	 */
	public static String getGeneralBoardOpacity(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getString("gen_opacity", "200");
	}

	public static boolean getSoundFanfare(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_fanfare", true);
	}

	public static boolean getSoundPath(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_path", true);
	}

	public static boolean getSoundNoPath(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_no_path_found", true);
	}

	public static boolean getSoundCollapse(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_collapse", true);
	}

	public static boolean getSoundRise(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_rise", true);
	}

	public static boolean getSoundSelect(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("sound_select", false);
	}

	public static boolean getAnimateCollapse(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("animate_collapse", true);
	}

	public static boolean getAnimatePath(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("animate_path", true);
	}

	public static boolean getAnimateSelect(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("animate_select", true);
	}

	public static boolean getAnimateRise(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("animate_rise", true);
	}

	public static boolean getAnimateTotal(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean("animate_total", true);
	}
	
	/**
	 * Game data goes into the private "shared" file, not the default preferences; commit writes
	 * synchronously and returns whether the write succeeded.
	 */
	public static boolean setGameState(Context context, String gameState)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		return sharedPreferences.edit().putString("game_state", gameState).commit();
	}

	public static String getGameState(Context context) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		// Returns "" when nothing is saved, the same value clearGameState writes.
		return sharedPreferences.getString("game_state", "");
	}
    
	public static void clearGameState(Context context)
    {
    	// Stores "" instead of removing the key, so readers get "" either way.
    	setGameState(context, "");
    }
	
    
    public static boolean setNotShowIntro(Context context, boolean isNotShow)
    {
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		// Stores isNotShow under "show_intro", so a true value here means the intro is not to be
		// shown.
		return sharedPreferences.edit().putBoolean("show_intro", isNotShow).commit();
    }
    
	public static boolean getNotShowIntro(Context context) 
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		// Reads the same key as setNotShowIntro and defaults to false when it was never written.
		return sharedPreferences.getBoolean("show_intro", false);
	}
	
	public static boolean saveName(Context context, String name)
    {
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		// The name is kept under "last_name", so each save replaces the previous one.
		return sharedPreferences.edit().putString("last_name", name).commit();
    }
	
	public static String getPlayerName(Context context)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		return sharedPreferences.getString("last_name", "");
	}
	
	public static String getContinueGameState(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		// "continue_game" is a key separate from "game_state", and it also defaults to "".
		return sharedPreferences.getString("continue_game", "");
	}
	
	public static boolean setContinueGameState(Context context, String value)
	{
		SharedPreferences sharedPreferences = context.getSharedPreferences( "shared", Context.MODE_PRIVATE );
		return sharedPreferences.edit().putString("continue_game", value).commit();
	}

	//============================== result

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Uses the results screen's menu resource.
		getMenuInflater().inflate(R.menu.result_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		// Only the about item is handled here; every other item goes to the base class.
		switch (item.getItemId()) {
		    case R.id.menu_about:
		    	TextView textAbout = sc.createPopupTextView(R.style.Intro_Text_About);
		    	textAbout.setText(AllResources.ABOUT);
		    	sc.showToast(textAbout);
		    	break;
		    	
		    default:
		    	result = super.onOptionsItemSelected(item);
		        break;	    	
		}
		return result;
	}
}
