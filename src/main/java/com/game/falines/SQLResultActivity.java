/*
 * Shows the player's stored game results and lets them save the score of a game just finished,
 * keeping results in a local SQL store and optionally sending them to the Google Play Games
 * leaderboard. The "score" extra picks the mode: a positive value shows an entry form with the
 * place the score would take, and any other value shows a table of stored results that grows one
 * page at a time through the More view. Long-pressing a row opens a dialog whose positive button,
 * handled by CDialogListener, either submits the score or deletes the row. Every global action
 * stores its wish in globalRequest (plus globalScore and rowId for uploads) and then starts
 * sign-in, and onSignInSucceeded carries the wish out. The cursor and database are closed after
 * each table build and again on pause and destroy.
 */
package com.game.falines;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TableRow.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.game.falines.AllResources.EIntentRequest;
import com.game.leaderboardutils.BaseGameActivity;
import com.game.sql.SQLResultGameDB;
import com.google.android.gms.games.Games;

import java.text.DateFormat;
import java.util.Date;

public class SQLResultActivity extends BaseGameActivity {

	/**
	 * Pending global action; No_Request makes both sign-in callbacks do nothing.
	 */
	private enum ELeaderboardRequest {Submit_Score, Show_Leaderboard, Submit_Score_Update, No_Request, Show_Achievements}

	private SQLResultGameDB 	results;
	private int totalShown = 0;	// number of shown results records
	private int score = -1;		// current game score, not positive if not applicable
	private long newRowId = -1; // mark new result DB record
	private Cursor cursor = null;
	private View more;
	private EditText vname;
	private long mdate;
	private CScaleHelper sc;
	private float cellTextSize;
	private TableRow recentRow;
	/**
	 * Set just before sign-in starts and read in onSignInSucceeded, so it carries the request
	 * across the asynchronous sign-in.
	 */
	private ELeaderboardRequest globalRequest = ELeaderboardRequest.No_Request;
	private long globalScore;
	/**
	 * Local row id to mark as submitted once the upload runs; cleared after updateRow so a later
	 * sign-in does not mark it again.
	 */
	private String rowId = null;
	/**
	 * Shared between the choice list and the Ok button of the row dialog; the last choice made
	 * before Ok decides between delete and submit.
	 */
	private boolean delete;		// deleting local score
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Sign-in is left to the explicit beginUserInitiatedSignIn calls in showGlobalScores and
	    // uploadGlobalScore.
	    mHelper.setConnectOnStart(false);
	    
		setContentView(R.layout.result);
		
		// get table text size
		cellTextSize = ((TextView)findViewById(R.id.Cell)).getTextSize();
		
		Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		Point screenDimention = new Point();
		// Display.getSize exists only from API 13; older devices fall back to the deprecated width
		// and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			display.getSize(screenDimention);
		} else {
			screenDimention = new Point(display.getWidth(), display.getHeight());
		}
		sc = new CScaleHelper(this, screenDimention);
		ViewGroup screen = (ViewGroup)findViewById(R.id.ScreenResult);
		sc.scaleViewGroup(screen);
		screen.setBackgroundColor(Color.parseColor("#0099cc"));
		
		results = new SQLResultGameDB(this);
		newRowId = -1;
		// getInt yields 0 when the key is absent, which counts as list mode because every check
		// here tests score > 0.
		score = getIntent().getExtras().getInt("score");	// positive if current game
		mdate = System.currentTimeMillis();
		vname = (EditText)findViewById(R.id.Name);
		more = findViewById(R.id.More);
		
		// take name from preferences
		vname.setText(Prefs.getPlayerName(this));
		vname.setSelectAllOnFocus(true);
		
		prepareScreen();

		setClickListener(R.id.Ok);
		setClickListener(R.id.Both);
		setClickListener(R.id.Cancel);
		setClickListener(R.id.Back);
		setClickListener(R.id.Global);
		setClickListener(R.id.Achievements);
		
		more.setOnClickListener(new CResultButtonListener(R.id.More));
	}

	@Override
	protected void onPause() {
		closeCursor();
		closeDB();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		closeCursor();
		closeDB();
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Only exactly -1, the value set after a score is saved, counts here; the loop starts at 2
		// because clearTable puts AllRes and Header at indexes 0 and 1.
		if (score == -1) {
			// list of results - unset all highlights
			TableLayout tl = (TableLayout)findViewById(R.id.ResTable);
			int length = tl.getChildCount();
			for (int i=2; i<length; i++) {
				View v = tl.getChildAt(i);
				if (v.getId() != R.id.Header && v.getId() != R.id.AllRes && v.getId() != R.id.More) {
					setRowSelected((TableRow)v, false);
				}
			}
		}
	}
	
	private void setClickListener(int button) {
		findViewById(button).setOnClickListener(new CResultButtonListener(button));
	}
	
	private boolean isConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED);
	}

	/**
	 * totalShown, the number of rows already in the table, is passed to getResults, and
	 * showResults keeps counting places from it, so new rows append after the old ones; More is
	 * removed first and re-added last by showResults so it stays at the bottom.
	 */
	private void refreshResults() {
		try {
			((TableLayout)findViewById(R.id.ResTable)).removeView(more);
			closeCursor();
			cursor = results.getResults(totalShown);
			showResults();
		} catch(Exception exc) {
			Toast.makeText(this, exc.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			closeCursor();
			closeDB();
		}
	}
	
	private void hideKeyboard() {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(vname.getWindowToken(), 0);
	}

	private void showKeyboard() {
		((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(vname, InputMethodManager.SHOW_FORCED);
	}
	
	/**
	 * Rebuilds the whole screen from scratch: resets the row count, strips data rows and switches
	 * the form or the table on according to score.
	 */
	protected void prepareScreen() {
		totalShown = 0;
		clearTable((TableLayout)findViewById(R.id.ResTable));
		
		findViewById(R.id.Current).setVisibility(score > 0 ? View.VISIBLE : View.GONE);
		findViewById(R.id.BackGroup).setVisibility(score > 0 ? View.GONE : View.VISIBLE);
		findViewById(R.id.ResTable).setVisibility(score > 0 ? View.GONE : View.VISIBLE);
		
		((TextView)findViewById(R.id.Tip)).setText(score > 0 ? R.string.tip_submit : R.string.tip_manage);
		
		try {
			if (score > 0) {
				showKeyboard();
				// Place is one more than the number of stored scores above this one: with three
				// stored scores higher than 500, a score of 500 shows place 4.
				int place = results.getCountGreater(String.valueOf(score)) + 1;
				if (place > 0) {
					setCurrScoreData(String.valueOf(place), playerName(), new Date(mdate), String.valueOf(score));
				}
			} else {
				hideKeyboard();
				closeCursor();
				cursor = results.getResults(totalShown);
				showResults();
			}
		} finally {
			closeCursor();
			closeDB();
		}
	}
	
	private void closeCursor() {
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}
	
	private void closeDB() {
		if (results != null) {
			results.close();
		}
	}

	/**
	 * Reads each cursor row as 0 id, 1 name, 2 date millis, 3 elapsed text, 4 score, 5 submit
	 * flag, builds one table row per record and advances totalShown, which doubles as the
	 * displayed place.
	 */
	private void showResults() {
		String name;
		Long mdate;
		String elapsed;
		String submitStr;
		TableLayout table = (TableLayout)findViewById(R.id.ResTable);
		recentRow = null;
		while (cursor.moveToNext()) {
			boolean submitted;
			name = cursor.getString(1);
			if (name.equalsIgnoreCase("unknown")) {
				name = "me";
			}
			mdate = cursor.getLong(2);
			elapsed = cursor.getString(3);
			String total = cursor.getString(4);
			submitStr = cursor.getString(5);
			// A row counts as submitted only when its stored flag equals this check value plus
			// one; if submitFlag returns 42, a stored 43 shows the check icon and any other number
			// does not. A null flag is treated as the matching value.
			long subCheck = AllResources.submitFlag(String.valueOf(mdate), Integer.parseInt(total), elapsed);
			long subValue;
			if (submitStr == null) {
				subValue = subCheck + 1;
			} else {
				subValue = Long.parseLong(submitStr);
			}
			submitted = (subValue == subCheck + 1);
			
			final Date date = new Date(mdate);
			
			TableRow row = new TableRow(this);
			row.setGravity(Gravity.CENTER);
			row.setWeightSum(20);
			
			totalShown++;
			final int place = totalShown;
			
			// Only the first row of the first page reaches this branch, since later pages start
			// with totalShown above zero.
			if (totalShown == 1) {
				// save champion data
				passChampionData(name, Integer.parseInt(total));
			}
			
			// Compares with the id returned by the last addResult so the newly saved result can
			// get its own highlight.
			if (newRowId == Long.parseLong(cursor.getString(0))) {
				// save recent added row
				recentRow = row;
			}
			
			// check if score is submitted globally
			ImageView act = new ImageView(this);
			if (submitted) {
				act.setImageResource(R.drawable.icon_check);
			}
			
			// Read here, so that the long-click listener keeps this row's id after the cursor moves on.
			final String rowId = cursor.getString(0);
			
			row.setLongClickable(true);
			row.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					setRowSelected(row, true);
					clickRowAlert(rowId, row, submitted, place, total);
					return true;
				}
			});
			// Weights 1.5 + 4 + 3 + 3 + 4.5 + 3 + 1 add up to the row's weight sum of 20, so the
			// columns share the full width.
			addCell(row, new TextView(this), String.valueOf(totalShown), 1.5f);
			addCell(row, new TextView(this), name, 4f);
			addCell(row, new TextView(this), total, 3f);
			addCell(row, new TextView(this), elapsed, 3f);
			addCell(row, new TextView(this), DateFormat.getDateInstance(DateFormat.MEDIUM).format(date), 4.5f);
			addCell(row, new TextView(this), DateFormat.getTimeInstance(DateFormat.SHORT).format(date), 3f);
			addCell(row, act, null, 1.0f);
			// Runs after recentRow may have been set above, so the new result gets the select
			// background and black text from the start.
			setRowSelected(row, false);
			table.addView(row);
			sc.scaleViewGroup(row);
		}
		closeCursor();
		
		// show tip only for result list 1-10 rows
		if ((totalShown == 0) || (totalShown > 10)) {
			findViewById(R.id.Tip).setVisibility(View.GONE);
		}
		
		// set more button visible
		table.addView(more);
		// More stays in place but hidden (INVISIBLE, not GONE) once every row counted by
		// getCountGreater("-1") is on screen.
		more.setVisibility(totalShown < results.getCountGreater("-1") ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Selected rows are dark gray with cyan text; otherwise the recent row gets its own background
	 * with black text and others the normal background with white text.
	 */
	protected void setRowSelected(TableRow row, boolean selected) {
		setCellTextColor(row, selected);
		if (selected) {
			row.setBackgroundColor(Color.DKGRAY);
		} else {
			row.setBackgroundResource(recentRow == row ? R.drawable.back_select_row : R.drawable.back_result_row);
		}
	}

	private void setCellTextColor(TableRow row, boolean selected) {
		int length = row.getChildCount();
		for (int i=0; i<length; i++) {
			View v  = row.getChildAt(i);
			if (v instanceof TextView) {
				((TextView)row.getChildAt(i)).setTextColor(selected ? Color.CYAN : (recentRow == row ? Color.BLACK : Color.WHITE));
			} 
		}
	}
	// alert for choice of action on clicked row
	private void clickRowAlert(final String id, final TableRow row, boolean submitted, final int place, final String score) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(R.string.action_title);
        final TextView v = sc.createPopupTextView(R.style.Intro_Dialog);
        v.setText(buildRowData(((TextView)row.getChildAt(1)).getText(), place, score, new StringBuilder()));
        v.setPadding(10, 10, 10, 10);
        v.setBackgroundColor(Color.LTGRAY);
		// A submitted score offers only Delete; an unsubmitted one offers Submit at 0 and Delete
		// at 1.
		int maxInd = submitted ? 0 : 1;	// 0 - we have one item and 1 - two items
		// Matches the preselected item 0: Delete when it is the only item, Submit otherwise, so
		// pressing Ok without touching the list acts on item 0.
		delete = (maxInd == 0);		// if uploaded score is clicked, delete local score
		CharSequence[] items = new CharSequence[(maxInd+1)];
		if (!submitted) {
			items[0] = getResources().getString(R.string.submit_text);
		}
		items[maxInd] = getResources().getString(R.string.delete_text);
		
		builderSingle.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
				@Override
                public void onClick(DialogInterface dialog, int item) {
					/*
					 *  At this point there are two possibilities:
					 *  1) The score is not uploaded globally and two choice items are shown - 
					 *     submit (item 0) and delete (item 1).
					 *  2) The score is uploaded globally and one choice item is shown - 
					 *  	to delete it.  
					 *  Delete is chosen when the last item is selected.
					 */
					delete = (item == maxInd);  
				}
			});

        builderSingle.setView(v);
        builderSingle.setNegativeButton("Cancel", new CDialogListener(row));
        // The score text must be numeric, or Long.parseLong throws.
        builderSingle.setPositiveButton("Ok", new CDialogListener(id, row, Long.parseLong(score)));
        builderSingle.show();
	}

	/**
	 * A null row in the listener marks this as the connection dialog: on Ok it retries only if a
	 * connection is now up, showing the leaderboard when id is null and uploading otherwise.
	 */
	private void noConnectionAlert(String id, long score, String message) {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
        builderSingle.setTitle(R.string.connection_title);
        builderSingle.setMessage(message);
        builderSingle.setPositiveButton("Ok", new CDialogListener(id, null, score));
        builderSingle.show();
	}
	
	/**
	 * Appends to the given builder, giving for example "me: place 3, score 120".
	 */
	private StringBuilder buildRowData(CharSequence user, int place, String result, StringBuilder s) {
		s.append(user);
		s.append(": place ");
		s.append(place);
		s.append(", score ");
		s.append(result);
		return s;
	}
	
	/**
	 * The header and the AllRes view are looked up before removeAllViews and added back first, so
	 * the table keeps only them, in that order, at indexes 0 and 1.
	 */
	private void clearTable(TableLayout table) {
		TableRow row = (TableRow)findViewById(R.id.Header);
		View v = findViewById(R.id.AllRes);
		table.removeAllViews();
		table.addView(v);
		table.addView(row);
	}

	private void setCurrScoreData(String place, String name, Date date, String score) {
		((TextView)findViewById(R.id.Place)).setText(place);
		((EditText)findViewById(R.id.Name)).setText(name);
		((TextView)findViewById(R.id.Time)).setText(getIntent().getExtras().getString("elapsed"));
		((TextView)findViewById(R.id.Date)).setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " @ " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
		((TextView)findViewById(R.id.Score)).setText(score);
	}
	
	/**
	 * Width 0 with a weight lets the row split its width by weight; text cells get the pixel size
	 * read from R.id.Cell in onCreate, while the icon cell gets a fixed height of 30 px.
	 */
	private void addCell(TableRow row, View cell, String text, float weight) {
		LayoutParams lp = new LayoutParams();
		if (cell instanceof TextView) {
			TextView tcell = (TextView)cell;
			tcell.setText(text);
			tcell.setHorizontallyScrolling(true);
			tcell.setTextSize(TypedValue.COMPLEX_UNIT_PX, cellTextSize);
			tcell.setGravity(Gravity.CENTER);
			lp.height = LayoutParams.WRAP_CONTENT;
		} else {
			lp.height = 30;
		}
		lp.width = 0;
		lp.weight = weight;
		cell.setLayoutParams(lp);
		row.addView(cell);
	}
	
	/**
	 * A blank name or the exact text "unknown" becomes "me" and is not saved; any other name is
	 * saved to preferences as a side effect.
	 */
	private String playerName() {
		String res = vname.getText().toString().trim();
		if (res.length() == 0 || res.equals("unknown")) {
			res = "me";
		} else {
			Prefs.saveName(this, res);
		}
		return res;
	}
	
	/**
	 * Stores the champion in static fields of SQLResultGameDB, visible outside this activity; a
	 * null name or a score of zero or less leaves them unchanged.
	 */
	private void passChampionData(String name, int score) {
		if (name != null && score > 0) {
			SQLResultGameDB.MaxScore = score;
			SQLResultGameDB.Champion = name;
		}
	}
	
	//////////////////////// Options menu //////////////////////////////////
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Inflate the menu; this adds items to the action bar if it is present.
	    getMenuInflater().inflate(R.menu.result_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean success = true;
		switch (item.getItemId()) {
			case R.id.menu_back:	// back
				exit();
				break;
			case R.id.menu_about:
				TextView textView = sc.createPopupTextView(R.style.Intro_Text_About);
				textView.setText(AllResources.ABOUT);
				sc.showToast(textView);
				break;
			default:
				success = super.onOptionsItemSelected(item);
		}
		return success;
	}
	
	private void exit() {
		hideKeyboard();
		finish();
	}
	
	///////////////////////////////////////////////////////////////////
	
	private class CDialogListener implements DialogInterface.OnClickListener {
		private String id = null;
		private TableRow row;
		private long score;
		
		/**
		 * Used for Cancel: id stays null and score stays 0.
		 */
		public CDialogListener(TableRow row) {
			this.row = row;
		}
		
		public CDialogListener(String id, TableRow row, long value) {
			this.id = id;
			this.row = row;
			this.score = value;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (row == null) {	// connection dialog
				if (isConnected()) {
					if (id == null) {
						// show leaderboard
						showGlobalScores(ELeaderboardRequest.Show_Leaderboard);
					} else {
						// upload score
						if (score > 0) {
							// Only positive scores are uploaded; the -1 passed by the Global and
							// Achievements buttons never gets here, because their id is null.
							uploadGlobalScore(ELeaderboardRequest.Submit_Score_Update, score, id);
						}
					}
				}
			} else {	// Submit/Delete/Cancel dialog
				if (id == null) {
					// click cancel
					setRowSelected(row, false);
				} else if (delete) {
					// click Delete if id != null
					deleteRow();
				} else {
					// click Submit
					setRowSelected(row, false);
					if (isConnected()) {
						uploadGlobalScore(ELeaderboardRequest.Submit_Score_Update, score, id);
					} else {
						noConnectionAlert(
							id, score, 
							(new StringBuilder(getResources().getString(R.string.connection_text_upload))).append("\n")
							.append(getResources().getString(R.string.connection_text_show)).toString());
					}
				}
			}
		}
    	
    	/**
    	 * Rebuilds the screen only when the store reports at least one deleted row; if no rows
    	 * remain, the champion is reset to an empty name with score 100.
    	 */
    	private void deleteRow() {
			int suc = results.deleteRow(id);
			
			if (suc > 0) {
				if (results.getCountGreater("-1") == 0) {
					// the table is empty
					passChampionData("", 100);	// set default champion
				}
				prepareScreen();
			}
    	}
    }
	
	// click listeners
	private class CResultButtonListener implements View.OnClickListener {
		private int buttonId;
		
		public CResultButtonListener(int button) {
			buttonId = button;
		}
		@Override
		public void onClick(View v) {
			// Copied before score is reset to -1 below, because prepareScreen must see the list
			// mode while the upload still needs the old value.
			final long res = score; 
			switch(buttonId) {
				case R.id.Ok:
				case R.id.Both:
					if (score > 0) {
						try {
							String name = playerName();
							vname.setFocusable(true);
							// The row is stored with a submit flag of 0 and the same mdate that
							// was shown in the form; a result of -1 leaves the form as it is.
							newRowId = results.addResult(name, getIntent().getExtras().getString("elapsed"), score, String.valueOf(mdate), 0);
							if (newRowId != -1) {
								final String rowId = String.valueOf(newRowId);
								Prefs.clearGameState(SQLResultActivity.this);	// after save local score, clear game state
								// Switches the activity into list mode so prepareScreen shows the
								// table with the new row highlighted.
								score = -1;
								prepareScreen();
								
								// submit new score globally
								if (buttonId == R.id.Both) {
									// Only the Both button uploads; Ok just saves locally.
									if (isConnected()) {
										uploadGlobalScore(ELeaderboardRequest.Submit_Score, res, rowId);
									} else {
										noConnectionAlert(rowId, res, AllResources.SUBMIT_NO_CONNECTION);
									}
								}
							}
						} catch(SQLException exc) {
							Toast.makeText(SQLResultActivity.this, exc.getMessage(), Toast.LENGTH_LONG).show();
						}
					} else {
						// With no current score there is nothing to save, so Ok and Both just
						// close the screen.
						finish();
					}
					break;
				case R.id.Back:
				case R.id.Cancel:
					finish();
					break;
				case R.id.Achievements:
				case R.id.Global:
					if (isConnected()) {
						showGlobalScores((buttonId == R.id.Achievements) ? ELeaderboardRequest.Show_Achievements : ELeaderboardRequest.Show_Leaderboard);
					} else {
						// Passes a null id, so the retry in the connection dialog opens the
						// leaderboard.
						noConnectionAlert(null, -1, getResources().getString(R.string.connection_text_show));
					}
					break;
				case R.id.More:
					refreshResults();
					break;
				default:
					break;
			}
		}
	}
	
	//////////////// Global /////////////////////////////////////////
	   
	public void showGlobalScores(ELeaderboardRequest request) {
		globalRequest = request;
		beginUserInitiatedSignIn();
	}
	
	/**
	 * All three values are kept in fields because the score is sent later, from onSignInSucceeded.
	 */
	public void uploadGlobalScore(ELeaderboardRequest aRequest, long score, String rowId) {
		globalRequest = aRequest;
		globalScore = score;
		this.rowId = rowId;
		beginUserInitiatedSignIn();
	}

	@Override
	public void onSignInFailed() {
		// Sign-in failures are reported only when this screen started the sign-in for a request.
		if (globalRequest != ELeaderboardRequest.No_Request) {
			Toast.makeText(this, getString(R.string.google_signin_failed), Toast.LENGTH_LONG).show();
		}
    }
	
	@Override
	public void onSignInSucceeded() {
		if (globalRequest != ELeaderboardRequest.No_Request) {
			if (globalRequest == ELeaderboardRequest.Show_Achievements) {
				startActivityForResult(
					Games.Achievements.getAchievementsIntent(getApiClient()), EIntentRequest.ACHIEVEMENTS.ordinal());
			} else {
				if (globalRequest == ELeaderboardRequest.Show_Leaderboard) {
					startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),
		            	getString(R.string.leaderboard)), EIntentRequest.LEADERBOARD.ordinal());
				} else {
					// Sends the score, unlocks earned achievements, marks the local row as
					// submitted if an id is waiting, then rebuilds the table so the check icon
					// shows and reports the outcome in a toast.
					Games.Leaderboards.submitScore(getApiClient(), getString(R.string.leaderboard), globalScore);
					unlockAchievements();
					String message;
			        if ((rowId != null) && (results != null)) {
			            results.updateRow(rowId);
			            message = AllResources.SUBMIT_GLOBAL;
			            rowId = null;
			        } else {
			        	message = AllResources.SUBMIT_NO_CONNECTION;
			        }
			        prepareScreen();
			        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
				}
				// Runs after the leaderboard and submit branches, so a later sign-in with no new
				// request does nothing there.
				globalRequest = ELeaderboardRequest.No_Request;
			}
		}
	}
	
	/**
	 * Walks the thresholds in order and stops at the first one the score does not reach; with
	 * thresholds 100, 500 and 1000 and a score of 600, the first two are unlocked and the third is
	 * not.
	 */
	private void unlockAchievements() {
		for (int i=0; i<AllResources.achievements.length; i++) {
			if (globalScore >= AllResources.achievements[i]) {
				Games.Achievements.unlock(getApiClient(), getString(AllResources.achievementIds[i]));
			} else {
				return;
			}
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Returning from the leaderboard screen closes this activity too; any other request code
		// goes to the base class.
		EIntentRequest rc = EIntentRequest.getEValue(requestCode);
		if (rc == EIntentRequest.LEADERBOARD) {
	    	exit();
	    } else {
	    	super.onActivityResult(requestCode, responseCode, intent);
    	}
	}
}
