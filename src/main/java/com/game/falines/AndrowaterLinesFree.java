/*
 * Runs the game screen: it inflates the layout, measures the display and constructs AllResources
 * to fill the shared static resources before any view uses them. It then scales the views, adds a
 * banner ad, wires the buttons, builds the 9×9 board of CCell objects into a CGameField, and
 * starts the game from saved preferences. Pause and resume pass through to both the game field and
 * the ad. The intro result either closes the activity or fades the action hints away.
 */
package com.game.falines;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AndrowaterLinesFree extends Activity {
	/**
	 * A separate helper from the one AllResources builds, though both are made from the same
	 * display size.
	 */
	private CScaleHelper sc;
	private CGameField gameField;
	private Intent intentPref;
	private CAnimation cAnimation;
	private AdView adView = null;
	private String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point p = new Point();
		// getSize exists from API 13; older devices fall back to the deprecated width and height
		// getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) { display.getSize(p); } 
		else { p = new Point(display.getWidth(), display.getHeight()); }
		// Called only for its side effect of filling AllResources' static fields; it reads views,
		// so it must follow setContentView, and it must precede the background call below.
		new AllResources(AndrowaterLinesFree.this,p);
		this.sc = new CScaleHelper(AndrowaterLinesFree.this,p);
		ViewGroup screen = (ViewGroup)findViewById(R.id.Screen);
		sc.scaleViewGroup(screen);
		screen.setBackgroundResource(AllResources.backUnderwater);
		createAdMob();
	    intentPref = new Intent(AndrowaterLinesFree.this, Prefs.class);
		findViewById(R.id.Settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(intentPref);
			}
		});
		TableLayout grid = (TableLayout)findViewById(R.id.Grid);
		TextView gameOverText = (TextView)findViewById(R.id.GameOverText);
		// Sizes the game-over text at 17% of the screen width, e.g. 720 px wide gives 122.4 px.
		gameOverText.setTextSize(TypedValue.COMPLEX_UNIT_PX, p.x*0.17f);
		View sp = findViewById(R.id.Speaker);
		sp.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is static, so the toggle is seen by every CSound user, and onResume
				// redraws the icon from it.
				CSound.isOn = !CSound.isOn;
				sp.setBackgroundResource(CSound.isOn ? R.drawable.top_speaker : R.drawable.top_speaker_x);
			}
		});
		ViewGroup next = (ViewGroup)findViewById(R.id.Next);
		ImageView[] nextViews = new ImageView[3];
		// Child 0 of Next is skipped; children 1 to 3 fill preview slots 0 to 2.
		for(int i=1;i<next.getChildCount();i++)
			nextViews[i-1] = (ImageView)next.getChildAt(i);
		findViewById(R.id.IntroSm).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				startIntroActivity();				
			}
		});
		findViewById(R.id.Exit).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				AndrowaterLinesFree.this.finish();			
			}
		});
		TextView points = (TextView)findViewById(R.id.Points);
		Typeface font = Typeface.createFromAsset(getAssets(), "Malahit.ttf");
		points.setTypeface(font);
		((ViewGroup)points.getParent()).removeView(points);
		cAnimation  = new CAnimation(AndrowaterLinesFree.this);
		gameField = new CGameField(AndrowaterLinesFree.this, new CSound(AndrowaterLinesFree.this), cAnimation,
				nextViews, grid, gameOverText, findViewById(R.id.ResumeOrSave),
				findViewById(R.id.StartOver),(TextView)findViewById(R.id.Timer),
				(TextView)findViewById(R.id.Total),points,(ImageView)findViewById(R.id.Ball));
		// build the 9x9 grid of cells
		for(int i=0;i<9;i++){
			TableRow row = new TableRow(AndrowaterLinesFree.this);
			row.setGravity(Gravity.CENTER);
	        for(int j=0;j<9;j++){
	        	LinearLayout parent = new LinearLayout(AndrowaterLinesFree.this);
	        	ImageView cell = new ImageView(AndrowaterLinesFree.this);
	        	// Every cell is stored in gameField.cells at its row and column before startGame
	        	// runs, so the game starts with all 81 cells present.
	        	gameField.cells[i][j] = new CCell(gameField, parent, cell, i, j);
	        	parent.setGravity(Gravity.CENTER);
	        	parent.addView(cell,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
	        	row.addView(parent,LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
	        }
	        grid.addView(row);
		}
		// Restores the saved game state, whereas the restart menu item passes null.
		gameField.startGame(Prefs.getGameState(AndrowaterLinesFree.this));
	    // The intro opens on every launch unless the user has chosen not to show it.
	    if(!Prefs.getNotShowIntro(AndrowaterLinesFree.this))
	    	startIntroActivity();
	}
	/**
	 * Creates a banner-sized ad view, adds it to adLayout and loads a request at once.
	 */
	private void createAdMob() {
		adView = new AdView(this);
		adView.setAdSize(AdSize.BANNER);
		adView.setAdUnitId(AD_UNIT_ID);

		LinearLayout layout = (LinearLayout)findViewById(R.id.adLayout);
		layout.addView(adView);

		AdRequest adRequest = new AdRequest.Builder()
				.build();

		adView.loadAd(adRequest);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Keep-screen-on follows the prevent-sleep preference each time the screen resumes.
		findViewById(R.id.Screen).setKeepScreenOn(Prefs.getGeneralPreventSleep(AndrowaterLinesFree.this));
		findViewById(R.id.Speaker).setBackgroundResource(CSound.isOn ? R.drawable.top_speaker : R.drawable.top_speaker_x);
		gameField.resumeGame(true);
		if(adView != null)
			adView.resume();
	}
	@Override
	protected void onPause() {
		// The ad pauses before super.onPause, and the game field pauses afterwards.
		if(adView != null)
			adView.pause();
		super.onPause();
		gameField.pauseGame(true);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
    private void startIntroActivity(){
    	Intent intent = new Intent(AndrowaterLinesFree.this,IntroActivity.class);
    	// The request code is INTRO's ordinal, 0, which onActivityResult maps back with getEValue.
    	startActivityForResult(intent,AllResources.EIntentRequest.INTRO.ordinal());
    }
    @Override
	public void onDestroy() {
    	if(adView != null)
    		adView.destroy();
		// Releases the sound player that was passed into the game field in onCreate.
		gameField.getSound().release();
		super.onDestroy();
	}
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.game_menu, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_settings:
			startActivity(intentPref);
			return true;
		case R.id.menu_intro:
			startIntroActivity();
			return true;
		case R.id.menu_restart:
			gameField.startGame(null);
			return true;
		case R.id.menu_about:
			// Shows the version and about text as a styled toast instead of a dialog.
			TextView tv = sc.createPopupTextView(R.style.Intro_Text_About);
			tv.setText(AllResources.ABOUT);
			sc.showToast(tv);
			return true;
		case R.id.menu_exit:
			AndrowaterLinesFree.this.finish();
			return true;
		case R.id.menu_result:
			Intent intent = new Intent(AndrowaterLinesFree.this,SQLResultActivity.class);
			// A score of -1 opens the results screen without a new score to record.
			intent.putExtra("score", -1);
     		startActivityForResult(intent,AllResources.EIntentRequest.RESULTS.ordinal());
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	
	@Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
    	// Results with no data string are dropped, and then not even super is called.
    	if(data != null && data.getDataString() != null){
    		AllResources.EIntentRequest request = AllResources.EIntentRequest.getEValue(requestCode);
    		if(request == AllResources.EIntentRequest.INTRO){
   	    		findViewById(R.id.ActionHints).setVisibility(View.VISIBLE);
	    		// parseBoolean yields true only for "true" in any case, which closes the game; any
	    		// other string fades the hints out.
	    		if(Boolean.parseBoolean(data.getDataString()))
	    			AndrowaterLinesFree.this.finish();
	    		else 
	    			cAnimation.animateHintsDisappearing(findViewById(R.id.ActionHints));
	    	} else
	    		super.onActivityResult(requestCode, resultCode, data);
    	}
    }
}
