/*
 * Runs the intro screen. It scales the layout to the display and wires buttons for play, exit,
 * settings, results, a help animation and info toasts. It reports the user's choice through its
 * result intent: RESULT_OK with data "true" for exit or "false" for play. That result is preset to
 * "false" in onCreate, so any other way of finishing reports play. The PrefsOrResults flag links
 * the launch helpers to onStop, and the help drawable is cached between toggles, stopped on pause
 * and stop, and released on destroy.
 */
package com.game.falines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

public class IntroActivity extends Activity {
	private CScaleHelper	sc;

	private AnimationDrawable	animHelp;
	
	private Intent	returnIntroIntent;
	private Intent intentPref;
	private Intent intentSql;
	
	/**
	 * True while settings or results were opened from here, so onStop keeps the activity alive for
	 * the return; false means stopping closes the intro.
	 */
	private boolean	PrefsOrResults	= false;
	
	@Override
	protected void onResume()
	{
		super.onResume();
		
		// Cleared on every return to the foreground, so a later stop, such as leaving for the home
		// screen, finishes the intro again.
		PrefsOrResults	= false;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Passing false stops the animation but keeps the cached drawable for the next toggle.
		stopAnimateHelp(false);
		
		// Skipped when already finishing or when a child screen was launched; otherwise leaving
		// the screen closes it, and the preset result reports play.
		if(!isFinishing() && !PrefsOrResults)
		{
			finish();
		}
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		stopAnimateHelp(false);
	}
	
	@Override
	public void onDestroy() 
	{
		// Only a drawable built by animateHelp and not dropped by exitOrStart is handed to the
		// scale helper here.
		if(animHelp != null)
		{
			sc.recycle(animHelp, this);
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.intro_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		boolean result = true;
		switch (item.getItemId()) {
		    case R.id.menu_play:
		    	exitOrStart(false);
		        break;
		    
		    case R.id.menu_exit:
		    	exitOrStart(true);
		        break;
		        
		    case R.id.menu_about:
		    	TextView textAbout = sc.createPopupTextView(R.style.Intro_Text_About);
		    	textAbout.setText(AllResources.ABOUT);
		    	sc.showToast(textAbout);
		    	break;
		    	
		    case R.id.menu_result:
		    	startSqlActivity();
		        break;
		        
		    case R.id.menu_settings:
		    	startSettingsActivity();
		        break;
		        
		    default:
		    	result = super.onOptionsItemSelected(item);
		        break;	    	
		}
		return result;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.intro);

        
        Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
        Point screenDimention = new Point();
        
        // getSize exists from API 13; older devices fall back to the deprecated width and height
        // getters.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        	display.getSize(screenDimention);
        else
        	screenDimention = new Point(display.getWidth(), display.getHeight());
        
        //Create font from asset
        TextView title = (TextView)findViewById(R.id.Title);
        Typeface tf = Typeface.createFromAsset(getAssets(), "ARLRDBD.TTF");
        if(tf != null) 
        {
            title.setTypeface(tf, Typeface.BOLD);
        }
        
        //scale all size components to current resolution
		this.sc = new CScaleHelper(this, screenDimention);
        // Must follow setContentView so the whole IntroScreen tree exists when it is scaled.
        this.sc.scaleViewGroup((ViewGroup)findViewById(R.id.IntroScreen));

        ViewGroup hints = (ViewGroup)findViewById(R.id.ActionHints);
        int count = hints.getChildCount();
        for(int i = 0; i < count; i++) 
        {
        	// Alpha 200 of 255 leaves each hint background slightly see-through.
        	hints.getChildAt(i).getBackground().setAlpha(200);
        }
        
        returnIntroIntent = new Intent();
        setReturnIntroIntentData(false);
        
        intentPref = new Intent(this, Prefs.class);
        intentSql = new Intent(this, SQLResultActivity.class);
		
		findViewById(R.id.Settings).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v)
			{
				startSettingsActivity();
			}
		});
		
		findViewById(R.id.Champ).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				startSqlActivity();
			}
		});

		findViewById(R.id.Help).setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View v)
			{
				// A click while the animation is on the button stops it; otherwise the click
				// starts or restarts it.
				if(!helpAnimInProgress())
				{
					animateHelp();
				}
				else
				{
					stopAnimateHelp(false);
				}
			}
		});

		
		((TextView)findViewById(R.id.About)).setText(AllResources.ABOUT);

		// One TextView and Toast are shared by the Total and Hourglass buttons; each click only
		// swaps the text and shows the same toast again.
		final TextView text = new TextView(this);
		final Toast toast = createToast(text);

		findViewById(R.id.Total).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				text.setText(R.string.intro_score_text);
				toast.show();
			}
		});

		findViewById(R.id.Hourglass).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				text.setText(R.string.intro_hourglass);
				toast.show();
			}
		});

		final CheckBox checkBox = (CheckBox)findViewById(R.id.IChBox);
		// The box shows the stored flag, and each click writes the new state straight back.
		checkBox.setChecked(Prefs.getNotShowIntro(this));
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view)
			{
				Prefs.setNotShowIntro(IntroActivity.this, checkBox.isChecked());				
			}
		});
        
        findViewById(R.id.Exit).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				exitOrStart(true);
			}
		});
		findViewById(R.id.ToGame).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v)
			{
				exitOrStart(false);
			}
		});
        
	}
	
	private void startSqlActivity()
	{
		PrefsOrResults	= true;
		// Puts -1 under "score" on every launch of the results screen.
		intentSql.putExtra("score", -1);
		startActivity(intentSql);
	}
	
	private void startSettingsActivity()
	{
		PrefsOrResults	= true;
		startActivity(intentPref);
	}
	
	private void exitOrStart(boolean exit)
	{
		PrefsOrResults	= false;
		setReturnIntroIntentData(exit);		
        // True drops the cached drawable because the activity is about to finish.
        stopAnimateHelp(true);
		finish();
	}
	
	private Toast createToast(TextView text) {
		text.setBackgroundResource(R.drawable.back_intro);
		text.setTextColor(Color.WHITE);
		text.setPadding(20, 20, 20, 20);
		// Size is given in raw pixels, so neither screen density nor the scale helper changes it.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, 20.0f);
		Toast toastView = new Toast(this);
		toastView.setView(text);
		toastView.setDuration(Toast.LENGTH_LONG);
		toastView.setGravity(Gravity.BOTTOM, 50, 50);
		return toastView;
	}
	
	private void animateHelp()
	{
		// The first call builds the drawable from R.anim.help, and when both scale factors are
		// below 1 it swaps in a scaled copy; later calls reuse the cached one.
		if(animHelp == null) 
		{
    		View v = findViewById(R.id.Help);
	        v.setBackgroundResource(R.anim.help);
	        animHelp = (AnimationDrawable)v.getBackground();
	        
	        if(CScaleHelper.scaleHFactor < 1 && CScaleHelper.scaleWFactor < 1)
	        {
		        animHelp = sc.scaleAnimationDrawable((AnimationDrawable)v.getBackground(), this);
		        v.setBackgroundDrawable(animHelp);
	        }
		}
		
        // Reattaching is needed because stopAnimateHelp replaced the button background with the
        // static image.
        View v = findViewById(R.id.Help);
        v.setBackgroundDrawable(animHelp);
        animHelp.start();
	}
	
	private void stopAnimateHelp(boolean finish)
	{
		if(animHelp != null)
		{
        	animHelp.stop();
    		if(finish) animHelp	= null;
		}
        // Runs even when there is no animation, so the button always ends with its static
        // background.
        findViewById(R.id.Help).setBackgroundResource(R.drawable.play_button_back);
	}
	
	private boolean helpAnimInProgress()
	{
		// Identity check: once stopAnimateHelp resets the background the two differ, so a cached
		// but stopped animation counts as not running.
		return (animHelp != null) && (animHelp == findViewById(R.id.Help).getBackground()); 
	}

	private void setReturnIntroIntentData(boolean isExitGame)
	{
		// The data is the Uri "true" or "false"; setResult is repeated on each call, so the latest
		// choice is the one returned at finish.
		returnIntroIntent.setData(Uri.parse(Boolean.toString(isExitGame)));
        setResult(RESULT_OK, returnIntroIntent);
	}
}
