/*
 * Loads the game's drawables, sounds and strings into static fields when the main activity
 * constructs it, so other classes can read them without a context. The constructor builds a
 * CScaleHelper for the display, then fills the arrays in a fixed order. Ball resource ids come
 * first, because the scaled ball drawables and the colour map are both keyed by them. The
 * activity's layout must already be set, since the image step reads the backgrounds of two of its
 * views. Later, indexOf and getBallColor map a ball drawable back to its colour index and tint.
 */
package com.game.falines;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseIntArray;

public final class AllResources {
	/**
	 * Maps each game sound to its raw resource id; every constant has a case, so the -1 start
	 * value is only a fallback.
	 */
	protected enum ESound{
		Collapse,Rise,Select,Path,No,Fanfare;
		protected int getSoundResource(){
			int resId = -1;
			switch (this) {
			case Collapse:
				resId = R.raw.drop;
				break;
			case Rise:
				resId = R.raw.rise;
				break;
			case Select:
				resId = R.raw.slip;
				break;
			case Path:
				resId =  R.raw.bubbles;
				break;
			case No:
				resId = R.raw.nea;
				break;
			case Fanfare:
				resId = R.raw.fanfare;
				break;				
			}
			return resId;
		}
	}
	/**
	 * Ordinals double as request codes for startActivityForResult, and getEValue turns a returned
	 * code back into a constant, giving null for out-of-range codes such as -1 or 4.
	 */
	protected enum EIntentRequest {
		INTRO,RESULTS,LEADERBOARD,ACHIEVEMENTS;
		protected static EIntentRequest getEValue(int ordinal){
			EIntentRequest[] vals = EIntentRequest.values();
			return ordinal < vals.length && ordinal >= 0 ? vals[ordinal] : null;
		}
	}
	private CScaleHelper sc;
	/**
	 * One fifty-sixth of the display height in pixels, e.g. 1120 px tall gives 20.
	 */
	public static int pageResSize;
	public static float density = 1f;
	//Resources
	protected static String ABOUT;	
	protected static String TOTAL;	
	protected static String ENDGAME;
	protected static String PAUSEGAME;
	protected static String RESETTIME;
	protected static String SUBMIT_GLOBAL;
	protected static String SUBMIT_SUCCESS;
	protected static String SUBMIT_NO_CONNECTION;
	protected static int pathAnimSpeed = 50;
	protected static int hourglass;
	/**
	 * Stays null until the constructor runs, and the activity unboxes it for
	 * setBackgroundResource, so construction must come first.
	 */
	protected static Integer backUnderwater = null;
	protected static Drawable save;
	protected static Drawable resume;
	protected static Drawable backCell;
	protected static Drawable noPathImage;
	protected static Drawable targetImage;
	protected static Drawable backCellSelected;
	protected static Drawable shellcrown;
	/**
	 * Each of these seven-slot arrays uses the same colour order as ballIds; the next-ball set is
	 * drawn at 0.7 of the normal ball scale.
	 */
	protected static Drawable[] allBalls = new Drawable[7];
	protected static Drawable[] allNextBalls = new Drawable[7];
	protected static Drawable[] allPathBalls = new Drawable[7];
	/**
	 * Score thresholds paired by index with achievementIds, so both arrays must keep six entries
	 * in the same order.
	 */
	protected static long[] achievements = {100,300,600,1000,5000,10000};
	protected static int[] achievementIds = {R.string.achievement100,R.string.achievement300,R.string.achievement600,
		R.string.achievement1000,R.string.achievement5000,R.string.achievement10000};
	private static int[] ballIds = new int[7];
	protected static int results;
	protected static int results_n;
	protected static int settings;
	protected static int[] shellIds = new int[11];
	/**
	 * Keyed by ball drawable resource id, not by index; the extra -1 key gives getBallColor a
	 * fallback value.
	 */
	private static SparseIntArray colorMap = new SparseIntArray(8);
	private Activity context;
	/**
	 * The init order matters: ball ids feed both the colour map and the image step, and the image
	 * step needs the activity's views to be inflated.
	 */
	public AllResources(Activity contx,Point display){
		context = contx;
		sc = new CScaleHelper(context, display);
		// Integer division drops the remainder, so a 1000 px tall display gives 17.
		AllResources.pageResSize = display.y/56;
		AllResources.density = sc.getDensity();
		initBallIds();
		initPathBalls(1f);
		initShellIds();
		initActions();
		initImageResourses(display.x);
		initStringResourses();
		fillColorMap();
	}
	/**
	 * Each icon has three density tiers: standard, HD, and HD-plus for everything else.
	 */
	private void initActions(){
	    AllResources.results = sc.isStandard() ? R.drawable.results :
	    	(sc.isHD() ? R.drawable.results_hd : R.drawable.results_hd_plus);
	    AllResources.results_n = sc.isStandard() ? R.drawable.results_n :
	    	(sc.isHD() ? R.drawable.results_n_hd : R.drawable.results_n_hd_plus);	
	    AllResources.settings = sc.isStandard() ? R.drawable.settings :
	    	(sc.isHD() ? R.drawable.settings_hd : R.drawable.settings_hd_plus);		    
	    AllResources.hourglass = sc.isStandard() ? R.drawable.timer_stw :
	    	(sc.isHD() ? R.drawable.timer_stw_hd : R.drawable.timer_stw_hd_plus);			
	}
	// indices: 0 aqua, 1 blue, 2 green, 3 red, 4 rose, 5 violet, 6 yellow
	private void initBallIds(){
		ballIds[0] = sc.isStandard() ? R.drawable.ball_aqua :
			(sc.isHD() ? R.drawable.ball_aqua_hd : R.drawable.ball_aqua_hd_plus);	
		ballIds[1] = sc.isStandard() ? R.drawable.ball_blue :
			(sc.isHD() ? R.drawable.ball_blue_hd : R.drawable.ball_blue_hd_plus);	
		ballIds[2] = sc.isStandard() ? R.drawable.ball_green :
			(sc.isHD() ? R.drawable.ball_green_hd : R.drawable.ball_green_hd_plus);	
		ballIds[3] = sc.isStandard() ? R.drawable.ball_red :
			(sc.isHD() ? R.drawable.ball_red_hd : R.drawable.ball_red_hd_plus);	
		ballIds[4] = sc.isStandard() ? R.drawable.ball_rose :
			(sc.isHD() ? R.drawable.ball_rose_hd : R.drawable.ball_rose_hd_plus);	
		ballIds[5] = sc.isStandard() ? R.drawable.ball_violet :
			(sc.isHD() ? R.drawable.ball_violet_hd : R.drawable.ball_violet_hd_plus);	
		ballIds[6] = sc.isStandard() ? R.drawable.ball_yellow :
			(sc.isHD() ? R.drawable.ball_yellow_hd : R.drawable.ball_yellow_hd_plus);	
	}
	/**
	 * The constructor passes 1f, so path balls keep the helper's plain scale, unlike the board
	 * balls, which use adjustWFactor.
	 */
	private void initPathBalls(float adjWFactor){
		allPathBalls[0] = sc.scale(R.drawable.ball_path_aqua, adjWFactor);
		allPathBalls[1] = sc.scale(R.drawable.ball_path_blue, adjWFactor);
		allPathBalls[2] = sc.scale(R.drawable.ball_path_green, adjWFactor);
		allPathBalls[3] = sc.scale(R.drawable.ball_path_red, adjWFactor);
		allPathBalls[4] = sc.scale(R.drawable.ball_path_rose, adjWFactor);
		allPathBalls[5] = sc.scale(R.drawable.ball_path_violet, adjWFactor);
		allPathBalls[6] = sc.scale(R.drawable.ball_path_yellow, adjWFactor);
	}
	private void fillColorMap(){
		colorMap.put(ballIds[0], Color.parseColor("#66ffff"));
		colorMap.put(ballIds[1], Color.parseColor("#0066cc"));
		colorMap.put(ballIds[2], Color.parseColor("#33cc33"));
		// The only entry written with eight hex digits, so parseColor reads its first byte as
		// alpha.
		colorMap.put(ballIds[3], Color.parseColor("#ccff3333"));
		colorMap.put(ballIds[4], Color.parseColor("#ff99cc"));
		colorMap.put(ballIds[5], Color.parseColor("#9933cc"));
		colorMap.put(ballIds[6], Color.parseColor("#ffff66"));
		// As a colour int, -1 is opaque white, which getBallColor returns for anything that is not
		// a board ball.
		colorMap.put(-1, -1);
	}
	/**
	 * Compares by reference, so only the exact instances held in allBalls match, and even a
	 * same-colour drawable from allNextBalls returns -1.
	 */
	protected static int indexOf(Drawable ball){
		int ind = -1;
		int counter = ballIds.length;
		for(int i=0;i<counter;i++)
			if(allBalls[i] == ball){
				ind = i;
				break;
			}
		return ind;
	}
	/**
	 * Throws if mdate is shorter than five characters or either string has non-digits. Elapsed
	 * "12:34" becomes 12234 before the sum.
	 */
	public static int submitFlag(String mdate,int total,String elapsed){
		// mdate keeps only the characters from index 5 on: "12345678" gives 678, elapsed "1:05"
		// gives 1205, and with total 50 the sum is 1933.
		return (Integer.parseInt(mdate.substring(5)) + Integer.parseInt(elapsed.replace(":", "2").trim()) + total );
	}
	/**
	 * Must run after initBallIds, since it scales from ballIds, and after setContentView, since it
	 * reads the Save and ResumeOrSave backgrounds.
	 */
	private void initImageResourses(int width){
		backUnderwater = findTopBackground(width);
		AllResources.noPathImage = sc.scale(
				sc.isStandard() ? R.drawable.no : (sc.isHD() ? R.drawable.no_hd : R.drawable.no_hd_plus),
				CScaleHelper.adjustWFactor);	    
		AllResources.targetImage =sc.scale(R.drawable.to,1f);
		AllResources.backCell = sc.scale(
				sc.isStandard() ? R.drawable.cell : (sc.isHD() ? R.drawable.cell_hd : R.drawable.cell_hd_plus),
				CScaleHelper.adjustWFactor);
		AllResources.backCellSelected = sc.scale(
				sc.isStandard() ? R.drawable.cell_sel :
					(sc.isHD() ? R.drawable.cell_sel_hd : R.drawable.cell_sel_hd_plus),
				CScaleHelper.adjustWFactor);
	    save = context.findViewById(R.id.Save).getBackground();
	    resume = context.findViewById(R.id.ResumeOrSave).getBackground();
		shellcrown = sc.scale(R.drawable.shellcrown);
		float scale4Next = 0.7f;
	    for(int i=0;i<ballIds.length;i++){
	    	allBalls[i] = sc.scale(ballIds[i],CScaleHelper.adjustWFactor);
	    	allNextBalls[i] = sc.scale(ballIds[i],CScaleHelper.adjustWFactor*scale4Next);
	    }			
	}
	// picks the widest top background that fits the screen width in dp
	private Integer findTopBackground(int width){
		int[] backtop = {R.drawable.back_top_180,R.drawable.back_top_280,R.drawable.back_top_380,
				R.drawable.back_top_480,R.drawable.back_top_580,R.drawable.back_top_680,
				R.drawable.back_top_780,R.drawable.back_top_880};
		// Converts pixels to dp: 720 px at density 2 is 360 dp.
		float dpwidth = width / context.getResources().getDisplayMetrics().density;
		int ind = 0;
		// Scans 180, 280, … 880 dp and stops at the first that is too wide: at 360 dp, 280 fits
		// and 380 does not, so index 1 wins. Below 180 dp the index stays 0, and above 880 dp it
		// reaches 7.
		for(int i=0;i<backtop.length;i++)
			if((i*100+180) <= dpwidth)
				ind = i;
			else
				break;
		Log.i("backtop", String.valueOf(ind*100+180));
		return backtop[ind];
	}
	private void initStringResourses(){
		TOTAL = context.getResources().getString(R.string.total);
		ENDGAME = context.getResources().getString(R.string.end);
		PAUSEGAME = context.getResources().getString(R.string.pause);
		RESETTIME = context.getResources().getString(R.string.reset_time);
    	// Used as the shown version only when the package lookup throws.
    	String v = "0.1";
		try {
			v = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}		
		// Reads as the app name, " v", the version, a newline, then the intro text.
		ABOUT = new StringBuilder(context.getResources().getString(R.string.app_name))
			.append(" v").append(v).append("\n").append(context.getResources().getString(R.string.intro_about)).toString();
		SUBMIT_SUCCESS = context.getResources().getString(R.string.connection_text_success);
		SUBMIT_GLOBAL = context.getResources().getString(R.string.connection_text_global);
		// Joins three strings with newlines between them.
		SUBMIT_NO_CONNECTION = new StringBuilder(context.getResources().getString(R.string.connection_text_local))
			.append("\n").append(context.getResources().getString(R.string.connection_text_upload)).append("\n")
			.append(context.getResources().getString(R.string.connection_text_show)).toString();
	}
	/**
	 * A null or unknown drawable maps to index -1, which looks up the -1 key and gives -1.
	 */
	protected static int getBallColor(Drawable dr){
		int ind = dr == null ? -1 : AllResources.indexOf(dr);
		return colorMap.get(ind == -1 || ind >= ballIds.length ? -1 : ballIds[ind]);
	}
	/**
	 * Slot 0 holds the plain shell; slots 1 to 10 hold shell0 to shell9, so digit d sits at index
	 * d+1.
	 */
	private void initShellIds(){
		shellIds[0] = R.drawable.shell;
		shellIds[1] = R.drawable.shell0;
		shellIds[2] = R.drawable.shell1;
		shellIds[3] = R.drawable.shell2;
		shellIds[4] = R.drawable.shell3;
		shellIds[5] = R.drawable.shell4;
		shellIds[6] = R.drawable.shell5;
		shellIds[7] = R.drawable.shell6;
		shellIds[8] = R.drawable.shell7;
		shellIds[9] = R.drawable.shell8;
		shellIds[10] = R.drawable.shell9;
	}
}
