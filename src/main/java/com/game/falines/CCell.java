/*
 * Models one board square. It holds the drawable of its ball (null when empty), shows it in an
 * ImageView inside a clickable LinearLayout, and turns taps into moves. The selected and target
 * cells live on the shared game field, so every cell reads and writes gameField.selected and
 * gameField.target. A tap on a ball selects it. A tap on an empty cell while a ball is selected
 * either marks that cell as a target awaiting a second tap or, when confirmation is off or the tap
 * repeats the target, runs CPath to find a route and then moves the ball with or without
 * animation.
 */
package com.game.falines;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * 
 * Class CCell represents cell of field
 */
public class CCell implements View.OnClickListener {

	private CGameField		gameField;
	private ImageView		cellImageView;
	private LinearLayout	cellGrid;
	private Drawable		ball;
	/**
	 * Reset to false when the cell is created; x and y are the position passed to the constructor.
	 */
	protected boolean		visited;
	protected int			x;
	protected int			y;

	// Constructor
	public CCell(CGameField gameField, LinearLayout cellGrid, ImageView cellImageView, int x, int y) {
		this.gameField = gameField;
		this.cellImageView = cellImageView;
		this.cellGrid = cellGrid;
		this.x = x;
		this.y = y;

		// init of the cell
		cellImageView.setImageDrawable(AllResources.noPathImage);
		// Each cell starts hidden, holding the no-path image as a placeholder.
		cellImageView.setVisibility(View.INVISIBLE);
		cellGrid.setBackgroundDrawable(AllResources.backCell);
		cellGrid.setOnClickListener(this);
		// gameField must already be assigned, because setBoardOpacity reads its context.
		this.init();
	}

	/**
	 * Init cell
	 */
	private void init() {
		this.ball = null;
		this.visited = false;
		this.setBoardOpacity(gameField.getContext());
	}

	/**
	 * Put ball into the cell
	 */
	protected void addBall(Drawable ball, boolean animate) {
		this.ball = ball;
		if (animate) {
			// Shows the path-style image at the same index as the ball in AllResources, then plays
			// the rise animation, whose end calls the field's endRiseAnimation.
			showImage(AllResources.allPathBalls[AllResources.indexOf(ball)]);
			gameField.getAnimation().animateRise(cellImageView);
		} else {
			showImage(ball);
		}
	}

	/**
	 * Redisplays the stored ball, for example after the image view held a target or path image.
	 */
	protected void addBall() {
		showImage(this.ball);
	}

	/**
	 * Remove ball from the cell
	 */
	protected void removeBall(boolean animation) {
		// Animates only when the caller asks and the collapse preference is on; otherwise the
		// image is hidden at once. The ball reference is cleared in both cases before any
		// animation finishes, so the field sees the cell as empty immediately.
		if (animation && Prefs.getAnimateCollapse(gameField.getContext())) {
			if (this.ball != null) {
				showImage(AllResources.allPathBalls[AllResources.indexOf(this.ball)]);
			}
			gameField.getAnimation().animateCollapse(cellImageView);
		} else {
			hideImage();
		}
		this.ball = null;
	}

	/**
	 * set image
	 */
	protected void showImage(Drawable img) {
		cellImageView.setImageDrawable(img);
		cellImageView.setVisibility(View.VISIBLE);
	}

	/**
	 * Hide image in cell
	 */
	protected void hideImage() {
		cellImageView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Select cell
	 */
	protected void setSelection() {
		// Tapping the already selected cell again plays no sound and no animation.
		if (this != gameField.selected) {
			cellGrid.setBackgroundDrawable(AllResources.backCellSelected);
			gameField.getAnimation().animateSelect(cellImageView);
			gameField.getSound().playSelect();
			gameField.selected = this;
		}
	}

	/**
	 * Clear selection
	 */
	protected void clearSelection() {
		// Acts on whichever cell is currently selected, not necessarily this one; selected must be
		// non-null.
		gameField.selected.cellGrid.setBackgroundDrawable(AllResources.backCell);
		gameField.getAnimation().stopAnimation(gameField.selected.getImageView());
		gameField.selected = null;
	}

	/**
	 * Clear target
	 */
	private void clearTarget() {
		if (gameField.target != null) {
			gameField.target.hideImage();
			gameField.target = null;
		}
	}

	/**
	 * return drawable of the cell
	 */
	protected Drawable getBall() {
		return ball;
	}

	/**
	 * set image of out of path move
	 */
	protected void showNoPath() {
		showImage(AllResources.noPathImage);
	}

	/**
	 * return linked image view
	 */
	protected ImageView getImageView() {
		return cellImageView;
	}

	/**
	 * React to user's action
	 */
	public void onClick(View v) {
		// Taps are ignored while the field is disabled, as it is during listened animations.
		if(gameField.isEnabled()) {
			if (this.ball != null) {
				// ball in the cell
				clearTarget();
				if (gameField.selected != null) {
					gameField.selected.clearSelection();
				}
				setSelection();
			} else {
				// free cell
				if (gameField.selected != null) {
					// Moves at once when confirmation is off, or when this tap repeats an already
					// marked target, which acts as the confirming second tap.
					if (!Prefs.getGeneralConfirmTarget(gameField.getContext()) || (gameField.target != null && this == gameField.target)) {
						if (Prefs.getGeneralShowTarget(gameField.getContext())) {
							showImage(AllResources.targetImage);
						} else {
							hideImage();
						}
						// When this cell was the target, clearTarget is skipped so that the image
						// just set is not hidden.
						if (this != gameField.target) {
							clearTarget();
						}
						gameField.target = null;
	
						CPath path = new CPath(gameField, this);
						ArrayList<CCell> way = path.find();
						
						// check path
						if (way == null) {
							path.error();
						} else {
							// There is a path
							gameField.selected.removeBall(false);
							gameField.selected.clearSelection();
							if (Prefs.getAnimatePath(gameField.getContext())) {
								// With path animation
								path.followPath();
							} else {
								// Without animation
								path.performMove();
							}
						}
					} else {
						// mark the cell as target awaiting confirmation
						clearTarget();
						gameField.target = this;
						gameField.target.showImage(AllResources.targetImage);
					}
				}
			}
		}
	}

	/**
	 * set opacity of the cell
	 */
	protected void setBoardOpacity(Activity context) {
		// The preference value is parsed as an integer alpha (0 = transparent, 255 = opaque); a
		// non-numeric value makes parseInt throw NumberFormatException.
		cellGrid.getBackground().setAlpha(255); // opaque
		cellGrid.getBackground().setAlpha(Integer.parseInt(Prefs.getGeneralBoardOpacity(context))); // transparent
	}

}
