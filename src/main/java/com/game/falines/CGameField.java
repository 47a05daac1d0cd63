/*
 * Runs one game of lines on a 9 x 9 board of CCell objects: it drops random balls into empty
 * cells, finds lines of five or more of one colour in four directions, removes and scores them,
 * and keeps the timer, score shell, undo button and pause/game-over overlay in step. The
 * constructor only wires the buttons, and startGame or resumeGame must then begin play.
 * finalizeStart and finalizeEnd switch between the board and the overlay. After every throw or
 * collapse the whole board is serialized by saveGameState into Prefs, and resume and undo read
 * that string back. With animations on, the rise and collapse steps finish only when
 * endRiseAnimation and endCollapseAnimation are called.
 */
package com.game.falines;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sql.SQLResultGameDB;

import java.util.ArrayList;
import java.util.Random;

// игровое поле
public final class CGameField {
	
	//играем на поле 9 x 9
	protected CCell cells [][] = new CCell[9][9];
	//следующие шары
	private CNext cNext;
	//сбор и удаление очков
	private CComplete cComplete;
	//всего набрано
	private CTotal cTotal;

	//выделенная ячейка
	protected CCell selected;
	//целевая ячейка пути
	protected CCell target;

	//путь
	private CPath cPath = null;
	//звук
	private CSound cSound = null;
	//анимация
	private CAnimation cAnimation = null;

	//разрешены ли ходы и состояние для отмены хода
	private boolean clickEnabled = true;
	/**
	 * Serialized state from before the latest save, which the undo button restores; null whenever
	 * undo is hidden.
	 */
	private String lastState = null;

	//рандом
	private static Random rnd = new Random();
	
	//лимит очков в бесплатной версии
	private static int FREE_LIMIT = 1000;

	//окружение игры
	private TextView timer;
	private ImageView resumeOrSave;
	private ImageView restart;
	private TextView gameOverText;
	private Activity context;
	private View gridView;
	private Intent sqlIntent; 

	//таймер игры
	private  Handler 	handler = null;
	/**
	 * Reposts itself every second while the timer runs; created on the first startTimer and reused
	 * after that.
	 */
	private  Runnable 	runnable = null;

	private View undoView;
	
	/**
	 * Sends the score and the elapsed time text to the results screen; the Champ button passes -1
	 * instead of a score.
	 */
	private void startResultsActivity(int saveScore) {
		//Результаты игры
		sqlIntent.putExtra("score", saveScore);
		sqlIntent.putExtra("elapsed", timer.getText());
		context.startActivity(sqlIntent);
	}
	
	protected CGameField (final Activity context, CSound cSound, CAnimation cAnimation, View [] nextViews, View gridView, 
			              TextView gameOver, View gameResumeOrSave, View gameRestart,
			              TextView timer, TextView total, TextView points, ImageView pathBall) {
		this.context = context;
		this.gameOverText = gameOver;
		this.gridView = gridView;
		this.timer = timer;
		this.timer.setVisibility(Prefs.getGeneralShowTimer(context)? View.VISIBLE : View.INVISIBLE);
		this.resumeOrSave = (ImageView) gameResumeOrSave;
		this.restart = (ImageView) gameRestart;
		// The path ball view is kept as a static on CPath, so every path shares it; it is brought
		// to front so it draws over the grid.
		CPath.patternBall = pathBall;
		pathBall.bringToFront();
		cNext = new CNext(nextViews);
		cComplete = new CComplete();
		cTotal = new CTotal (total, points);

		this.cSound = cSound;
		this.cAnimation = cAnimation;
		cAnimation.setGameField(this);

		//рестарт
		sqlIntent = new Intent(context, SQLResultActivity.class);
		gameRestart.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				startGame(null);
			}});
		
		//resume->save->disable
		gameResumeOrSave.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				// The button's action follows its background: the resume drawable set on pause
				// resumes, and anything else is the save drawable set on game over, which sends a
				// non-zero score to the results screen.
				if (resumeOrSave.getBackground() == AllResources.resume)
					resumeGame(false);
				else if (cTotal.value > 0)
					//Проигрыш с публикацией результатов
					startResultsActivity(cTotal.value);
			}});
		
		context.findViewById(R.id.Hourglass).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				//on Pause/Stop game 
				if (clickEnabled)
					endGame(false);
			}});			

		//Табло результатов/очков
		context.findViewById(R.id.Champ).setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				startResultsActivity (-1);
			}});			

		undoView = context.findViewById(R.id.Undo);
		//back
		undoView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Undo rebuilds the board from lastState, charges 50 points (230 becomes 180, and
				// increase clamps at 0), then stores the restored board at once so a later resume
				// sees it; undo stays hidden until the next save.
				if (clickEnabled) {
					clear();
					startGame(lastState);
					cTotal.increase(-(5 * 10));
					Prefs.setGameState(context, saveGameState());
					showUndo(false);
				}
			}});
		
		TextView upgrade = (TextView)context.findViewById(R.id.UpgradeText);
		upgrade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// On any failure the exception message is shown in the upgrade text and the
				// activity stays open.
				try {
//					Просто переходим в магазин на страничку игры
					Uri marketUri = Uri.parse("market://details?id=com.game.flines");
					Intent intentMarket = new Intent(Intent.ACTION_VIEW, marketUri);
					context.startActivity(intentMarket);
					context.finish();
				} 
				catch (Exception e) {
					upgrade.setText(e.getMessage());
				}
			}});

	}
	
	/**
	 * A null or empty string starts a fresh board with five balls; a malformed saved string also
	 * ends in a fresh board, because initFromSavedState falls back to startGame(null).
	 */
	protected void startGame(String fromSaved) {
        hideActionHints();
		if (fromSaved == null || fromSaved.length() == 0) {
			init ();
			throwNextBalls (5);
		} else
			initFromSavedState(fromSaved);
		finalizeStart(false);
	}
	
	/**
	 * The resume button passes false; with true, finalizeStart skips enablePlay and the start
	 * animation.
	 */
	protected void resumeGame(boolean sysCall) {
		timer.setVisibility(Prefs.getGeneralShowTimer(context)? View.VISIBLE : View.INVISIBLE);
		String gameState = Prefs.getGameState(this.getContext());
		if (gameState == null || gameState.length() == 0) 
			startGame (null);
		else {
			((TextView)context.findViewById(R.id.Champ)).setText (Integer.toString(SQLResultGameDB.MaxScore));
			//Ограничение на 1000 очков
			if (cTotal.value < FREE_LIMIT) {
				// Redraws every cell from its ball and counts empty cells; a full board leaves no
				// room for a throw, so the game is ended instead of resumed.
				int empty = 0;
				for (int i = 0; i < 9; i++) 
					for (int j = 0; j < 9; j++) {
						if(cells[i][j].getBall() == null) {
							 cells[i][j].hideImage();
							 empty++;
						} else
							cells[i][j].showImage(cells[i][j].getBall());
						if (cells[i][j] != selected)
							cells[i][j].setBoardOpacity(context);
					}
				//игра окончилась, продолжать нельзя
				if (empty == 0) {
					endGame (true);
					return;
				}
				if (cPath != null)
					cPath.init();
				finalizeStart (sysCall);
			} else {//нельзя продолжать!
				forceEndGame();
			}
		}
	}
	
	/**
	 * Runs once the free score limit is reached: the board is stored under the continue-state key
	 * before the game-over overlay appears, and the upgrade text is shown.
	 */
	private void forceEndGame() {
		TextView upgrade = (TextView)context.findViewById(R.id.UpgradeText);
		upgrade.setText(R.string.upgrade);
		upgrade.setVisibility(View.VISIBLE);
		Prefs.setContinueGameState(context, saveGameState());
		endGame (true);
	}

	/**
	 * isGameOver true shows the final score and turns the resume/save button into save, hidden at
	 * score 0; false is a pause that shows the resume drawable. Both paths finish in finalizeEnd.
	 */
	private void endGame (boolean isGameOver) {
		if (isGameOver) {
			gameOverText.setText (cTotal.value == 0 ? AllResources.ENDGAME :
				AllResources.TOTAL + "\n" + String.valueOf (cTotal.value));
			resumeOrSave.setBackgroundDrawable(AllResources.save);
			resumeOrSave.setVisibility(cTotal.value == 0 ? View.GONE : View.VISIBLE);
			cNext.setNextViewVisibility(View.INVISIBLE);
		} else {//pause
			gameOverText.setText (AllResources.PAUSEGAME);
			resumeOrSave.setBackgroundDrawable(AllResources.resume);
			cNext.setNextViewVisibility(View.VISIBLE);			
		}
		finalizeEnd();
	}

	/**
	 * Only the timer and, while the grid is visible, the button animations stop; the board and
	 * clickEnabled are left unchanged.
	 */
	protected void pauseGame (boolean sysCall) {
		stopTimer();
		if (gridView.getVisibility() == View.VISIBLE) 
			stopActionsAnimation();
	}
	
	/**
	 * If clickEnabled is still false, which happens when sysCall skipped enablePlay while the
	 * overlay was up, the timer stays stopped and the overlay buttons keep rotating.
	 */
	private void finalizeStart(boolean sysCall) {
		ViewGroup gameOverView = (ViewGroup)gameOverText.getParent();	
		context.findViewById(R.id.UpgradeText).setVisibility(View.GONE);
		if (!sysCall) {
			enablePlay();
			cAnimation.animateStart (gameOverView, gridView);
		} 
		cNext.setNextViewVisibility(View.VISIBLE);
		if (clickEnabled) {
			startTimer ();
			enablePauseView (true);
		} else
			playActionsAnimation();
        showUndo(false);
	}
	
	private void finalizeEnd() {
		disablePlay();
		cAnimation.animateGameOver ((ViewGroup)gameOverText.getParent(), gridView);
		playActionsAnimation();
		stopTimer();
		enablePauseView (false);
        showUndo (false);
	}

	private void enablePauseView (boolean enabled ) {
		context.findViewById(R.id.Hourglass).setBackgroundResource(enabled ? AllResources.hourglass: R.drawable.timer_stw_pressed);
	}
	
	private void stopActionsAnimation() {
		cAnimation.stopAnimation (restart);
		cAnimation.stopAnimation (context.findViewById(R.id.Exit));
		cAnimation.stopAnimation (resumeOrSave);		
	}

	/**
	 * The resume/save button rotates only when it means resume, or when a positive score and a
	 * stored state exist to publish; otherwise it is removed from the layout.
	 */
	private void playActionsAnimation() {
		resumeOrSave.setVisibility(View.VISIBLE);
		cAnimation.animateRotate (restart);
		cAnimation.animateRotateReverse (context.findViewById(R.id.Exit));
		String gameState = Prefs.getGameState(this.getContext());
		if (resumeOrSave.getBackground() == AllResources.resume || 
				(cTotal.value > 0 && gameState != null && gameState.length() > 0))
			cAnimation.animateRotateReverse (resumeOrSave);
		else
			resumeOrSave.setVisibility(View.GONE);
	}
	
	/**
	 * Format is total;next;cells;time, where next is the three encoded upcoming balls and cells
	 * lists 81 colour indices row by row joined by colons, with 9 for an empty cell. Example:
	 * total 40, next 315 and only cells[0][0] holding index 2 gives 40;315;2:9:...:9;time.
	 */
	private String saveGameState() {
		StringBuilder s = new StringBuilder();
		s.append (String.valueOf(cTotal.value)).append(";");
		s.append (cNext.onPauseNextBalls()).append(";");
		for (int i = 0; i < 9; i++) 
			for (int j = 0; j < 9; j++) {
				s.append(cells[i][j].getBall() == null ? "9" : String.valueOf(AllResources.indexOf (cells[i][j].getBall())));
				if (i == 8 && j == 8) break;
				s.append(":");
			}
		s.append(";").append(String.valueOf(timer.getText()));
		// This runs before the caller stores the new string, so showUndo(true) captures the
		// previously stored state as the undo point.
		showUndo(true);
		return s.toString();
	}
	
	/**
	 * Undo is visible only with a stored state and at least 50 points, the cost the undo button
	 * charges.
	 */
	private void showUndo(boolean needShow) {
		lastState = needShow?Prefs.getGameState(context):null;
		boolean visible = needShow && lastState != null && lastState.length() != 0 && cTotal.value >= 5 * 10;
		undoView.setVisibility(visible?View.VISIBLE:View.INVISIBLE);
	}
	
	private void initFromSavedState(String fromSaved) {
		String [] s = fromSaved.split(";");
		// Only four fields with a positive next-ball code are accepted; anything else starts a
		// fresh game.
		if (s.length == 4 && Integer.parseInt(s[1]) > 0) {
			//  [i][j]		= b
			// s[2] = b[0][0]:b[0][1].....b[8][8]  
			String [] b = s[2].split(":");
			int empty = 0;
			if (b.length == 81) {
				// Index i maps row by row: i / 9 is the row and i % 9 the column, so i = 40 is
				// cells[4][4].
				for (int i = 0; i < b.length; i++) {
					int ind = Integer.parseInt(b[i]);
					if (ind == -1) {
						startGame(null);
						return;
					}
					if (ind == 9) {
						empty++;
					} else
						cells[i/9][i%9].addBall(AllResources.allBalls[ind], false);
				} 
				cTotal.value = s[0].length() == 0? 0 : Integer.parseInt (s[0]);
				cTotal.increase(0);
				cNext.onResumeNextBalls(Integer.parseInt(s[1]));
				// 76 empty cells with no score is the untouched opening board of five balls, so
				// the clock is reset rather than taking the saved time.
				timer.setText(cTotal.value == 0 && empty == 76? AllResources.RESETTIME : s[3]);
			} else 
				startGame(null); 
		} else 
			startGame(null);
	}

	/**
	 * Removing pending callbacks first keeps a second start from posting a second ticking chain.
	 */
	private void startTimer () {
		if (handler != null) {
			handler.removeCallbacks(runnable);
		} else {
			handler = new Handler();
			// определяем поток 
			runnable = new Runnable() {
				// действия, которые должны выполняться в потоке
				public void run() {
					// повторение через каждую секунду
					handler.postDelayed(this, 1000);
					addSec();
				}
				
			private void addSec() {
			  // Parses H:MM:SS, adds one second and reformats, padding hours with a space and
			  // minutes and seconds with 0. Example: " 9:59:59" is 35999 seconds, plus one is
			  // 36000, which prints as "10:00:00".
			  String [] tm = String.valueOf(timer.getText()).split(":");
		      int sec = Integer.valueOf(tm[2]);
		      sec += 60 * Integer.valueOf(tm[1]);
		      sec += 3600 * Integer.valueOf(tm[0].trim());
		      sec++;
		      int h = sec / 3600;
		      int m = (sec - h * 3600) / 60;
		      int s = (sec - h * 3600) % 60;
		      timer.setText (toStr(h, " ") + ":" + toStr(m, "0") + ":" + toStr(s, "0"));
		    }
		    
		    private String toStr(int n, String h) {
		    	return (n >= 10 ? "" : h) + Integer.toString(n);
		    };
		    
			};
						}
		// запускаем поток
		handler.postDelayed(runnable, 1000);
	}

	private void stopTimer () {
		if (handler != null)
			handler.removeCallbacks(runnable);
	}
	
	private void init() {
		clear();
		cTotal.init();
		timer.setText (AllResources.RESETTIME);
		Prefs.clearGameState(context);
	}
	
	/**
	 * Empties every cell without animation and resets path search marks and running cell
	 * animations; score and timer are left to the caller.
	 */
	private void clear () {
		for (int i = 0; i < 9; i++) 
			for (int j = 0; j < 9; j++) {
				cells[i][j].removeBall(false);
				cells[i][j].visited = false;
				cAnimation.stopAnimation(cells[i][j].getImageView());
			}
		if (cPath != null) 
			cPath.pathBall = null;
	}
	
	private int getRandom (int m) {
        return rnd.nextInt(m);
	}
	
	/**
	 * Removing the chosen cell from the list keeps any cell from being picked twice in one throw.
	 */
	private CCell randomCell (ArrayList<CCell> emptyCells) {
		int size = emptyCells.size();
		return size == 0? null : emptyCells.remove(getRandom(size));
	}

	/**
	 * Stops early once the board runs out of empty cells, so the list can hold fewer than
	 * countOfNext cells.
	 */
	private ArrayList<CCell> nextCells (ArrayList<CCell> emptyCells, int countOfNext) {
		ArrayList<CCell> next = new ArrayList<CCell> (countOfNext);
		for (int i = 0; i < countOfNext; i++) {
			CCell c = randomCell(emptyCells);
			if (c != null)
				next.add(c);
			else
				break;
		}
		return next;
	}
	
	/**
	 * Ball i goes into use cell i, so only the first size entries of nextBalls are used. The flag
	 * passed to addBall and the rise sound both depend on size < 5, true for three-ball throws but
	 * not the opening five. With rise animation off completion is checked here; otherwise
	 * endRiseAnimation does it.
	 */
	private void place(Drawable [] nextBalls)
	{
		int size = cNext.useCells.size();
		for (int i = 0; i < size; i++) 
			cNext.useCells.get(i).addBall(nextBalls[i], size < 5);
		if (!Prefs.getAnimateRise(context)) {
			if (size < 5) 
				getSound().playRise();
			checkComplete (cNext.useCells);
		}
	}
	
	private ArrayList<CCell> findEmptyCells() {
		ArrayList<CCell> emptyCells	= new ArrayList<CCell>(81);
		for (int i = 0; i < 9; i++) 
			for (int j = 0; j < 9; j++) {
				if(cells[i][j].getBall() == null)
					emptyCells.add(cells[i][j]);
			}
		return emptyCells;
	}

	//вброс новых шаров (5 в начале игры, затем по 3) и сохранение состояния
	private void throwNextBalls (int countOfBalls) {
		if (countOfBalls == 5)
			cNext.setNextBalls(5);
		cNext.useCells = nextCells(findEmptyCells(), countOfBalls);
		place(cNext.useNextBalls());
		cNext.setNextBalls(3);
		Prefs.setGameState(context, saveGameState());
	}

	//сбор вброшенных: если выстроилось > 4, то коллапс
	//в методе присутствует рекурсивный вызов
	protected void checkComplete (ArrayList<CCell> usedCells) {
		while (usedCells.size() > 0) {
			checkComplete(usedCells.remove(0), false);
		}
		//есть бонусы?
		if (this.cComplete.toCollapse.size() > 4)
			this.cComplete.collapse(false);
		else
			if (this.findEmptyCells ().size() == 0)
				if (cTotal.value > 0) 
					startResultsActivity (cTotal.value);
				else 
					endGame(true);
	}
	
	/**
	 * fillEmpty true collapses and scores a line at once, and with no line throws three new balls;
	 * with false, lines are only gathered into toCollapse for the list version of this method to
	 * collapse.
	 */
	protected void checkComplete (CCell cell, boolean fillEmpty) {
		cell.addBall();
		this.cComplete.findComplete(cell);
		//выстроились?
		if (this.cComplete.toCollapse.size() > 4) {
			//обсчет серии после хода игрока (fillEmpty)
			if (fillEmpty) {
				this.cComplete.collapse(fillEmpty);
				if (cTotal.value >= FREE_LIMIT) //каюк
					forceEndGame();
			}
		} else {
			//можно еще ходить
			if (fillEmpty)
				//если нет, то вброс следующих 3
				throwNextBalls (3);
			// enableClick has no effect while the overlay is visible.
			enableClick();
		}
	}

	/**
	 * toCollapse keeps growing across findComplete calls until collapse or endCollapseAnimation
	 * clears it.
	 */
	private final class CComplete {
		private ArrayList<CCell> toCollapse = new ArrayList<CCell> (7);
		/**
		 * Reset to -5 for each checked cell; each qualifying line adds its full length including
		 * that cell.
		 */
		private int bonus = -5;
		private int colorIndex;
		private int x, y;
		
		/**
		 * Each of the four calls counts same-colour balls on both sides of the cell along one
		 * axis. The cell itself is added once when toCollapse grew by four or more, that is when
		 * at least one line of five passes through it.
		 */
		private void findComplete (CCell cell) {
			int size = this.toCollapse.size();
			init(cell);
			checkDirections (0, 1, 0, -1);
			checkDirections (1, 0, -1, 0);
			checkDirections (1, 1, -1, -1);
			checkDirections (-1, 1, 1, -1);
			if (this.toCollapse.size() - size > 3)
				this.toCollapse.add(cell);
		}
		
		private void init (CCell cell) {
			this.colorIndex = AllResources.indexOf(cell.getBall());
			this.x = cell.x; this.y = cell.y;
			this.bonus = -5;
		}
		
		/**
		 * Score is bonus * 2 * bonus + 10: one line of five leaves bonus 0 for 10 points, a line
		 * of six gives bonus 1 for 12, and two crossing lines of five give bonus 5 for 60. With
		 * collapse animation on, the list is kept until endCollapseAnimation clears it and saves.
		 */
		private void collapse (boolean fillEmpty) {
			if (fillEmpty) 
                cTotal.increase(this.bonus * 2 * this.bonus + 10);
            for (CCell cell : this.toCollapse)
                cell.removeBall(true);
            if (!Prefs.getAnimateCollapse(context))  {
            	getSound().playCollapse();
                this.toCollapse.clear();
                Prefs.setGameState(context, saveGameState());
                showUndo (false);
            }
		}

		/**
		 * A line needs more than three other balls, so five or more counting the checked cell;
		 * shorter runs are dropped.
		 */
		private void checkDirections(int x, int y, int xx, int yy) {
			ArrayList<CCell> ballToCollapse = new ArrayList<CCell> (7);
			check (x, y, ballToCollapse);
			check (xx, yy, ballToCollapse);
			int size = ballToCollapse.size();
			if (size > 3) {
				this.toCollapse.addAll (ballToCollapse);
				this.bonus += size + 1;
			}
		}

	    /**
	     * Walks outward one step at a time until it reaches the board edge, an empty cell or a
	     * different colour.
	     */
	    private void check (int dH, int dV, ArrayList<CCell> ballToCollapse)
	    { 
	      int i = 1; 
	      while (add(this.x + i * dH, this.y + i * dV, ballToCollapse))
	    	  i++;
	    }

		private boolean add(int x, int y, ArrayList<CCell> ballToCollapse) {
			if (x < 0 || x > 8) return false;
			if (y < 0 || y > 8) return false;
			CCell cell = cells [x] [y]; 
			Drawable ball = cell.getBall();
	    	if(ball != null && AllResources.indexOf (ball) == this.colorIndex) {
	    		ballToCollapse.add(cell);
	    		return true;
			} else
				return false;
		}
		
		/**
		 * Finishes a collapse whose removal was animated: hides the images, clears the list, plays
		 * the sound and saves the state.
		 */
		public void endCollapseAnimation() {
			for (CCell cell : this.toCollapse) 
				cell.hideImage();
			this.toCollapse.clear();
			getSound().playCollapse();
			Prefs.setGameState(context, saveGameState());
			showUndo (false);
		}		
	}

	//nextBalls[0] = next0, nextBalls[1] = next1, nextBalls[2] = next2
	private final class CNext {
		/**
		 * Cells picked for the current throw; endRiseAnimation reads them again after the rise
		 * animation.
		 */
		private ArrayList<CCell> useCells;
		/**
		 * Five slots so the opening throw fits; later throws fill and show only the first three.
		 */
		private Drawable [] nextBalls = new Drawable [5];
		private View [] nextViews;

		public CNext (View [] nextViews) {
			this.nextViews = nextViews;
		}
		
		/**
		 * With count 5 the balls go straight onto the board, so they are not shown in the preview
		 * views.
		 */
		private void setNextBalls (int count) {
			for (int i = 0; i < count; i++) {
 				int ind = CGameField.this.getRandom(AllResources.allBalls.length);
				nextBalls [i] = AllResources.allBalls[ind];
				if (count != 5)
					showNextBall (i, ind);
			}
		}

		private void setNextViewVisibility (int visibility) {
			((ViewGroup)this.nextViews[0].getParent()).setVisibility(visibility);
		}
		
		private Drawable [] useNextBalls() {
			return nextBalls;
		}

		private void showNextBall(int i, int ind) {
			ImageView frame = ((ImageView) nextViews[i]);
			frame.setImageDrawable(AllResources.allNextBalls[ind]);
			frame.setScaleType(ImageView.ScaleType.CENTER);
		}
		
		/**
		 * Packs the three upcoming colours as decimal digits of index + 1, so indices 2, 0, 4
		 * become 315; the + 1 keeps a leading index 0 from vanishing and keeps the code above 0,
		 * which initFromSavedState requires.
		 */
		private int onPauseNextBalls () {
			int res = 0;
			for (int i = 0; i < 3; i++) 
				res = 10 * res + AllResources.indexOf(nextBalls[i]) + 1;
			return  res;
		}
		
		/**
		 * Unpacks from the last digit: 315 becomes 314 with digit 4 for slot 2, then 31 becomes 30
		 * with digit 0 for slot 1, then 3 becomes 2 with digit 2 for slot 0.
		 */
		public void onResumeNextBalls(int res) {
			for (int i = 2; i >= 0; i--) {
				res--;
				int ind = res % 10;
				nextBalls[i] = AllResources.allBalls[ind];
				showNextBall (i, ind);
              	res = (res - ind) / 10;
    		}			
		}
	}
	
	
	/**
	 * Holds the score and shows it in the score view, as a short toast with each change, and as a
	 * shell background that tracks progress toward the best score.
	 */
	private final class CTotal {
		private TextView scoreFrame;
		private Toast toastView;
		private int value;
		
		
		private CTotal (TextView total, TextView points) {
			this.scoreFrame = total;
			new SQLResultGameDB (context);
			this.toastView = new Toast (context);
			this.toastView.setView (points);
			this.toastView.setDuration(Toast.LENGTH_SHORT);
			this.toastView.setGravity(Gravity.BOTTOM, 0, Math.round(50 * CScaleHelper.scaleHFactor));
			init();
		}
		
		private void init() {
			this.value = 0;
			scoreFrame.setText (Integer.toString(this.value));
			scoreFrame.setBackgroundResource(AllResources.shellIds[0]);
			TextView championView = (TextView) context.findViewById(R.id.Champ);
			championView.setBackgroundResource(AllResources.results);
			championView.setText (Integer.toString(SQLResultGameDB.MaxScore));
		}
		
		/**
		 * The score never drops below 0. Above the best score the crown and fanfare appear once,
		 * guarded by the current background; otherwise the shell index is proportional: with 5
		 * shells, 300 of a best 1000 picks 4 * 300 / 1000 = 1.
		 */
		private void increase (int increment) {
			if (increment != 0 && Prefs.getAnimateTotal(context)) {
				TextView points = (TextView)this.toastView.getView();
				points.setText((increment > 0 ? "+" : "") + Integer.toString(increment));
				// Gains take the colour of the current path ball; losses, and gains before any
				// path is set, show white.
				points.setTextColor(increment >= 0 && cPath != null ? cPath.pathBallColor : Color.WHITE);
				this.toastView.show();
			}
			this.value += increment;		
			if (this.value < 0) 
				this.value = 0;
			scoreFrame.setText(Integer.toString(this.value));
			if (this.value > SQLResultGameDB.MaxScore) {
				if (scoreFrame.getBackground() != AllResources.shellcrown) {
					getSound().playFanfare();
					scoreFrame.setBackgroundDrawable(AllResources.shellcrown);
					context.findViewById(R.id.Champ).setBackgroundResource(AllResources.results_n);
				} 
			} else {
				int i = (AllResources.shellIds.length - 1) * this.value / SQLResultGameDB.MaxScore;
				scoreFrame.setBackgroundResource(AllResources.shellIds[i]);  
			}
		}
	}
	
	protected boolean isEnabled() {
		return clickEnabled;
	}
	
	protected void enableClick() {
		if(((ViewGroup)gameOverText.getParent()).getVisibility() != View.VISIBLE)
			clickEnabled = true;
	}
	
	protected void disableClick() {
		clickEnabled = false;
	}
	
	/**
	 * Hides the overlay and the shared path ball and drops any selection before allowing clicks;
	 * disablePlay shows the overlay and blocks clicks.
	 */
	protected void enablePlay() {
		((ViewGroup)gameOverText.getParent()).setVisibility(View.INVISIBLE);
		CPath.patternBall.setVisibility(View.INVISIBLE);
		if (selected != null)        
			selected.clearSelection();
		enableClick();
	}
	
	protected void disablePlay() {
		((ViewGroup)gameOverText.getParent()).setVisibility(View.VISIBLE);
		CPath.patternBall.setVisibility(View.INVISIBLE);
		if (selected != null)        
			selected.clearSelection();
		disableClick();
	}
	
	public Activity getContext() {
		return context;
	}

	protected CSound getSound() {
		return cSound;
	}

	protected CAnimation getAnimation() {
		return cAnimation;
	}

	protected void setCurrentPath(CPath path) {
		cPath = path; 
	}

	//анимация вброса окончена, обсчет
	protected void endRiseAnimation() {
		checkComplete (cNext.useCells); 
	}
	
	protected void endPathAnimation() {
		cPath.endPathAnimation();
	}

	protected void endCollapseAnimation() {
		this.cComplete.endCollapseAnimation();
	}
	
	protected void hideActionHints() {
		context.findViewById(R.id.ActionHints).setVisibility(View.INVISIBLE);
	}

}
