/*
 * Loads a fixed set of view animations once and plays them on cell, hint and board views, with the
 * select, rise and collapse effects gated on user preferences. The path, no-path, rise, collapse
 * and disappear animations report back to this object. Their start disables clicks on the game
 * field, and their end calls into the field to finish the move, rise, collapse or hint and then
 * re-enables clicks. setGameField must be called before any of these animations ends, because
 * onAnimationEnd uses the field without a null check. The path animation is rebuilt for every
 * move, because its distance and duration depend on the route.
 */
package com.game.falines;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;

/**
 * 
 * class supports game animations
 */
public final class CAnimation implements Animation.AnimationListener {

	private Activity	context;
	/**
	 * animShadowView is set to keep its end state after it finishes, so the board keeps that look
	 * after game over; the other animations are not given that setting here.
	 */
	private Animation	animSelect, animShadowView, animClearView;
	private Animation	animRotate10, animRotate35;
	private Animation	animRise, animCollapse, animNoPath;
	/**
	 * Null until the first animatePath call, then replaced by a new TranslateAnimation on each
	 * call.
	 */
	private Animation	animPath ;
	private Animation	animDisappear;

	/**
	 * Null until setGameField is called; onAnimationStart does nothing while it is null.
	 */
	private CGameField	gameField = null;

	// Constructor
	protected CAnimation(Activity context) {
		this.context = context;
		initAnimations();
	}

	protected void setGameField (CGameField field) {
		this.gameField  = field;
	}
	
	/*
	 * Init animations
	 */
	private void initAnimations() {
		// Only rise, collapse, no-path, disappear and the path animation get this object as
		// listener, so only they reach the callbacks below; select, clear, shadow and rotate
		// animations run without notifying the field.
		animRise 	= AnimationUtils.loadAnimation(context, R.anim.rise);
		animRise.setAnimationListener(this);

		animCollapse = AnimationUtils.loadAnimation(context, R.anim.collapse);
		animCollapse.setAnimationListener(this);

		animNoPath 	= AnimationUtils.loadAnimation(context, R.anim.no_path);
		animNoPath.setAnimationListener(this);

		animSelect		= AnimationUtils.loadAnimation(context, R.anim.bloat);
		animClearView	= AnimationUtils.loadAnimation(context, R.anim.clear);
		animShadowView = AnimationUtils.loadAnimation(context, R.anim.shadow);
		animShadowView.setFillAfter(true);
		
		animDisappear = AnimationUtils.loadAnimation(context, R.anim.disappear);
		animDisappear.setAnimationListener(this);

		animRotate35 = AnimationUtils.loadAnimation(context, R.anim.rotate_35);
		animRotate10 = AnimationUtils.loadAnimation(context, R.anim.rotate_10);
	}

	/**
	 * stop animation for view
	 */
	protected void stopAnimation(View image) {
		if (image.getAnimation() != null) {
			image.clearAnimation();
		}
	}

	/**
	 * animate view to select
	 */
	protected void animateSelect(View image) {
		if (Prefs.getAnimateSelect(context)) {
			image.startAnimation(animSelect);
		}
	}

	/**
	 * animate view to rise
	 */
	protected void animateRise(View image) {
		if (Prefs.getAnimateRise(context)) {
			image.startAnimation(animRise);
		}
	}

	/**
	 * animate view to collapse
	 */
	protected void animateCollapse(View image) {
		if (Prefs.getAnimateCollapse(context)) {
			image.startAnimation(animCollapse);
		}
	}

	/**
	 * animate view to showing of no path
	 */
	protected void animateNoPath(View image) {
		// No preference check here, because the end of this animation triggers endPathAnimation on
		// the field, the same handler as a completed path.
		image.startAnimation(animNoPath);
	}

	/**
	 * animate view for rotate 10 degrees
	 */
	protected void animateRotate(View image) {
		image.startAnimation(animRotate10);
	}

	/**
	 * animate view for rotate 35 degrees
	 */
	protected void animateRotateReverse(View image) {
		image.startAnimation(animRotate35);
	}

	protected void animatePath(CPath path, ArrayList<CCell> way) {
		// way must hold at least one cell, since its first and last entries give the start and end
		// points.
		if (path != null && way != null) {
			initPathAnimation(way.size(), 
									getAbsolutePosition(CPath.patternBall),
									getAbsolutePosition(way.get(0).getImageView()),
									getAbsolutePosition(way.get(way.size() - 1).getImageView()));
			CPath.patternBall.startAnimation(animPath);
		 }
	}
	
	/*
	 * Init path animation
	 */
	private void initPathAnimation (int steps, Point patternPos, Point firstPosition, Point lastPosition) { 
		// Deltas are relative to the pattern ball's own screen position. For example, with the
		// ball at (100,200), the first cell at (40,80) and the last at (240,80), it moves from
		// offset (-60,-120) to (140,-120), so it appears to travel from the first cell to the
		// last.
		animPath = new TranslateAnimation(firstPosition.x - patternPos.x, lastPosition.x - patternPos.x, firstPosition.y - patternPos.y, lastPosition.y - patternPos.y);
		// Duration grows with route length; a 5-cell way lasts 5 × pathAnimSpeed.
		animPath.setDuration(AllResources.pathAnimSpeed * steps); 
		animPath.setAnimationListener(this);
		animPath.setFillEnabled(false);
		animPath.setInterpolator(new LinearInterpolator());
	}
	
	/**
	 * animate disappearing of the hints
	 */
	protected void animateHintsDisappearing(View tip) {
		tip.startAnimation(animDisappear);
	}

	/**
	 * animate gui after game over
	 */
	protected void animateGameOver(View tip, View grid) {
		tip.startAnimation(animClearView);
		grid.startAnimation(animShadowView);
	}

	/**
	 * animate at the beginning of a new game
	 */
	protected void animateStart(View tip, View grid) {
		grid.startAnimation(animClearView);
	}

	public void onAnimationEnd(Animation animation) {
		// A failed path ends through the same field handler as a completed one.
		if (animation == animPath || animation == animNoPath) {
			gameField.endPathAnimation();
		}

		if (animation == animRise) {
			gameField.endRiseAnimation();
		}

		if (animation == animCollapse) {
			gameField.endCollapseAnimation();
		}

		if (animation == animDisappear) {
			gameField.hideActionHints();
		}

		// Undoes the disableClick from onAnimationStart, so cells ignore taps while a listened
		// animation is running.
		if (animation != animShadowView) {
			gameField.enableClick();
		}
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
		if (gameField != null) {
			if (animation == animPath) {
				// The pattern ball is made visible only once its movement begins.
				CPath.patternBall.setVisibility(View.VISIBLE);
			}
	
			if (animation == animRise) {
				gameField.getSound().playRise();
			}
	
			// disable cells selection;
			gameField.disableClick();
		}
	}
	
	/**
	 * Fills the array with the view's top-left x and y in screen pixels, matching the coordinates
	 * used for the translation deltas.
	 */
	private Point getAbsolutePosition (View view) {
		int[] position = new int[2];
		view.getLocationOnScreen(position);
		return new Point (position[0], position[1]);
	}
}
