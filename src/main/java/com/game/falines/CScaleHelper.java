/*
 * Scales layouts, text, padding, margins and bitmaps that were designed for a 600x1024 reference
 * screen to fit the actual screen. The constructor derives width and height factors and stores
 * them in static fields. Every instance shares these fields, so the newest instance sets them for
 * all callers. scaleViewGroup walks a view tree and hands each view to scaleView, which resizes
 * layout params, text, padding and margins. The scale overloads load or resize drawables, and skip
 * the work when the factor is close to 1 and density is 1.
 */
package com.game.falines;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.FloatMath;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public class CScaleHelper {

	/**
	 * Static and overwritten by each constructor call; scale factors are screen size divided by
	 * the 600x1024 reference size.
	 */
	public static float scaleWFactor, scaleHFactor;
	public static float adjustWFactor, adjustHFactor;
	public static float ratio;
	private float density = 1;

	/**
	 * Reference design size; the larger widths and heights below mark the HD and HD-plus tiers.
	 */
	private static int WIDTH = 600;
	private static int HEIGHT = 1024;
	private static int WIDTH_900 = 900;
	private static int HEIGHT_1440 = 1440;
	private static int WIDTH_1280 = 1280;
	private static int HEIGHT_1920 = 1920;

	private Activity context;
	/**
	 * Set from the activity's short class name, which carries a leading dot when the class is in
	 * the app package.
	 */
	private boolean activityIsIntro;
	private boolean activityIsGame;
	private boolean activityIsFree;

	public CScaleHelper(Activity context, Point screenDimention) {
		this.context = context;
		String activityName = context.getComponentName().getShortClassName();
		activityIsIntro = activityName.equalsIgnoreCase(".IntroActivity");
		activityIsGame = activityName.startsWith(".AndrowaterLines");
		activityIsFree = activityName.equalsIgnoreCase(".AndrowaterLinesFreePlus");

		density = context.getResources().getDisplayMetrics().density;
		scaleWFactor = (float) screenDimention.x / WIDTH;
		scaleHFactor = (float) screenDimention.y / HEIGHT;

		float hdw = (float) WIDTH / WIDTH_900;
		float hdpw = (float) WIDTH / WIDTH_1280;
		float hdh = (float) HEIGHT / HEIGHT_1440;
		float hdph = (float) HEIGHT / HEIGHT_1920;
		
		// Example: a 720px wide screen gives 1.2, which is above 1 but not above 1.5 (900/600), so
		// adjustWFactor is 600/900; 1080px gives 1.8 and picks 600/1280; 480px gives 0.8 and stays
		// at 1.
		if (scaleWFactor <= 1.0f)
			hdw = 1.0f;
		else if (!(scaleWFactor <= 1.0f / hdw))
			hdw = hdpw;
		adjustWFactor = hdw;
		// Same tiers for height: up to 1.0 gives 1, up to 1440/1024 gives 1024/1440, and anything
		// larger gives 1024/1920.
		adjustHFactor = scaleHFactor <= 1.0f ? 1.0f : scaleHFactor <= 1.0f / hdh ? hdh : hdph;
		ratio = (float) screenDimention.y / screenDimention.x;
	}

	protected boolean isStandard() {
		return adjustWFactor == 1;
	}

	protected boolean isHD() {
		// Exact float comparison works because the constructor computed adjustWFactor from the
		// same expression.
		return adjustWFactor == (float) WIDTH / WIDTH_900;
	}

	protected boolean isHDPlus() {
		return adjustWFactor == (float) WIDTH / WIDTH_1280;
	}

	protected void scaleView(View view) {
		// A screen within 5% of the reference width at density 1 needs no change, so the view is
		// returned untouched.
		if ((scaleWFactor > 0.95f && scaleWFactor < 1.05f && density == 1)
				|| (activityIsIntro && view.getId() == R.id.Help && scaleWFactor > 1))
			return;
		if (activityIsFree && ratio < 1.7f && scaleHFactor < 1)
			context.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int id = view.getId();
		ViewGroup.LayoutParams lp;
		if (view.getLayoutParams() instanceof ViewGroup.LayoutParams) {
			lp = view.getLayoutParams();
			// Only positive sizes are scaled; MATCH_PARENT and WRAP_CONTENT are negative constants
			// and keep their meaning.
			if (lp.height > 0)
				lp.height = Math.round(lp.height
						* ((activityIsIntro && id == R.id.IntroText) || (activityIsFree && ratio < 1.5f) ? scaleHFactor
								: scaleWFactor));
			if (lp.width > 0)
				lp.width = Math.round(lp.width * scaleWFactor);
			// These three ids get a background resource picked by AllResources in place of their
			// layout background.
			if (activityIsGame || activityIsIntro)
				switch (id) {
					case R.id.Settings:
						view.setBackgroundResource(AllResources.settings);
						break;
					case R.id.Hourglass:
						view.setBackgroundResource(AllResources.hourglass);
						break;
					case R.id.Champ:
						view.setBackgroundResource(AllResources.results);
						break;
				}
		}
		// CheckBox is a Button subclass, so it has to be included explicitly. getTextSize returns
		// pixels, which is why the new size is set in COMPLEX_UNIT_PX.
		if ((view instanceof TextView && !(view instanceof Button) && !(view instanceof EditText))
				|| view instanceof CheckBox) {
			TextView v = (TextView) view;
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleText(v.getTextSize()));
		}
		scalePadding(view);
		// Only view groups have their margins scaled, and their layout params must be
		// MarginLayoutParams or the cast throws.
		if (view instanceof ViewParent)
			scaleMargin((ViewGroup.MarginLayoutParams) view.getLayoutParams());
	}

	protected void scaleViewGroup(ViewGroup gview) {
		scaleView(gview);
		int n = gview.getChildCount();
		// Nested groups recurse, so every view in the tree is scaled exactly once.
		for (int i = 0; i < n; i++) {
			View view = gview.getChildAt(i);
			if (view instanceof ViewParent)
				scaleViewGroup((ViewGroup) view);
			else
				scaleView(view);
		}
	}

	protected void scalePadding(View v) {
		int l = v.getPaddingLeft();
		int t = v.getPaddingTop();
		int r = v.getPaddingRight();
		int b = v.getPaddingBottom();
		// Most TextViews take the width factor alone; other views use the smaller of the two
		// factors so that padding never grows faster than the tighter dimension.
		if (v instanceof TextView && (!activityIsFree || (activityIsFree && ratio >= 1.5f)))
			v.setPadding(scaleSameUnitProp(l), scaleSameUnitProp(t), scaleSameUnitProp(r), scaleSameUnitProp(b));
		else
			v.setPadding(scaleSameUnit(l), scaleSameUnit(t), scaleSameUnit(r), scaleSameUnit(b));
	}

	protected void scaleMargin(ViewGroup.MarginLayoutParams param) {
		param.leftMargin = (scaleSameUnit(param.leftMargin));
		param.rightMargin = (scaleSameUnit(param.rightMargin));
		param.topMargin = (scaleSameUnit(param.topMargin));
		param.bottomMargin = (scaleSameUnit(param.bottomMargin));
	}

	protected float scaleText(float textSize) {
		// Example: a 720x1280 screen gives factors 1.2 and 1.25, so 20px text becomes 24px.
		return Math.min(scaleWFactor, scaleHFactor) * textSize;
	}

	protected int scaleSameUnit(int unit) {
		return Math.round(unit * (Math.min(scaleWFactor, scaleHFactor)));
	}

	private int scaleSameUnitProp(int unit) {
		return Math.round(unit * scaleWFactor);
	}

	protected int scalePx2Dip(float px) {
		return Math.round((px * density) * (Math.min(scaleWFactor, scaleHFactor)));
	}
	
	public int scaleDip2Px (int dip) {
		return Math.round((dip / density) * (Math.min(scaleWFactor, scaleHFactor)));
	}

	protected Drawable scale(int resource) {
		return scale(resource, 1.0f, 1.0f);
	}

	protected Drawable scale(int resource, float f) {
		float scl = Math.min(scaleWFactor, scaleHFactor) * f;
		return scl > 0.95f && scl < 1.05f && density == 1 ? context.getResources().getDrawable(resource)
				: decodeScaled(resource, scl, scl);
	}

	protected Drawable scale(int resource, float w, float h) {
		// The skip test checks both w and h against the width factor, while the decode uses
		// separate width and height factors.
		return scaleWFactor * w > 0.95f && scaleWFactor * h < 1.05f && density == 1 ? context.getResources().getDrawable(
				resource) : decodeScaled(resource, scaleWFactor * w, scaleHFactor * h);
	}

	/**
	 * Decodes the resource subsampled for the factors, then scales it by them and by its sample size,
	 * so that it ends at the intended size.
	 */
	private Drawable decodeScaled(int resource, float w, float h) {
		BitmapFactory.Options options = setOptions(resource, w, h);
		return scale(BitmapFactory.decodeResource(context.getResources(), resource, options), w * options.inSampleSize,
				h * options.inSampleSize);
	}

	private BitmapFactory.Options setOptions(int resource, float widthFactor, float heightFactor) {
		BitmapFactory.Options sample = new BitmapFactory.Options();
		// The first pass decodes bounds only, which yields outWidth and outHeight without
		// allocating pixels.
		sample.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(context.getResources(), resource, sample);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Scaled bitmap area as a fraction of the reference screen area; sampling starts only when
		// widthFactor exceeds 1.1. Example: 3.2 floors to 3, highestOneBit gives 2, and the sample
		// size becomes 4.
		float scaledSize = sample.outWidth * widthFactor * sample.outHeight * heightFactor / (WIDTH * HEIGHT);
		if (widthFactor > 1.1) {
			options.inDither = false;
			// 1.5 floors to 1, so the sample size is 2 and each side is halved before the matrix
			// rescales it. An area below 1 gives 0, and the sample size stays 1.
			options.inSampleSize = Math.max(1, Integer.highestOneBit((int) FloatMath.floor(scaledSize)) * 2);

		}
		return options;
	}

	protected Drawable scale(Drawable drawable, float w) {
		if (!(scaleWFactor * w > 0.95f && scaleWFactor * w < 1.05f && density == 1)) {
			// The drawable must be a BitmapDrawable, or the cast throws ClassCastException; the
			// same rule holds for the overload below and for recycle.
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			float scl = Math.min(scaleWFactor, scaleHFactor) * w;
			// The skip test uses the width factor alone, but the resize uses the smaller factor
			// times w.
			drawable = scale(b, scl, scl);
		}
		return drawable;
	}

	protected Drawable scale(Drawable drawable, float w, float h) {
		if (!(scaleWFactor * w > 0.95f && scaleWFactor * h < 1.05f && density == 1)) {
			Bitmap b = ((BitmapDrawable) drawable).getBitmap();
			drawable = scale(b, scaleWFactor * w, scaleHFactor * h);
		}
		return drawable;
	}

	protected AnimationDrawable scaleAnimationDrawable(AnimationDrawable drawList, Activity context) {
		AnimationDrawable res = new AnimationDrawable();
		int n = drawList.getNumberOfFrames();
		for (int i = 0; i < n; i++) {
			Drawable frame = drawList.getFrame(i);
			// Frame durations are copied unchanged, and each frame is rescaled by the current
			// screen factors.
			res.addFrame(scale(frame, 1.0f, 1.0f), drawList.getDuration(i));
		}
		// The new animation loops whatever the one-shot setting of the source.
		res.setOneShot(false);
		System.gc();
		return res;
	}

	/**
	 * These parameters shadow the static factors, so callers pass the final factors, including any
	 * sample-size compensation.
	 */
	private Drawable scale(Bitmap bitmap, float scaleWFactor, float scaleHFactor) {
		BitmapDrawable drawable;
		if (scaleWFactor > 0.95f && scaleWFactor < 1.05f && density == 1)
			drawable = new BitmapDrawable(context.getResources(), bitmap);
		else {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			// The factors are divided by density. Example: factor 1.5 at density 2 gives 0.75, so
			// a 200px bitmap becomes 150px; filtering is enabled for smoother results.
			matrix.postScale(scaleWFactor / density, scaleHFactor / density);
			Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
			drawable = new BitmapDrawable(context.getResources(), resizedBitmap);
		}
		return drawable;
	}

	protected Point calcViewDimention(View s, Point screenDimention) {
		s.requestLayout();
		// The screen sizes are passed as raw measure specs; because their mode bits are zero, they
		// are read as UNSPECIFIED with that size.
		s.measure(screenDimention.x, screenDimention.y);
		return new Point(s.getMeasuredWidth(), s.getMeasuredHeight());
	}

	protected float getDensity() {
		return density;
	}

	/**
	 * Recycles the Bitmaps belonging to a {@link AnimationDrawable}.
	 * 
	 * @param drawList - the {@link AnimationDrawable}.
	 * @param context - the {@link Activity} instance.
	 */
	protected void recycle(AnimationDrawable drawList, Activity context) {
		int n = drawList.getNumberOfFrames();
		// Once a frame is recycled, its bitmap can no longer be drawn, so the animation must not
		// be shown afterwards.
		for (int i = 0; i < n; i++)
			recycleDrawable(drawList.getFrame(i), context);
		System.gc();
	}

	/**
	 * Shows a toast with the given {@link TextView}.
	 * 
	 * @param textView - the {@link TextView}.
	 * @return the resulting {@link Toast}.
	 */
	protected Toast showToast(TextView textView) {
		Toast toastView = new Toast(context);
		toastView.setView(textView);
		toastView.setDuration(Toast.LENGTH_LONG);
		toastView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, 0);
		// The toast is shown right away; it is returned so that the caller can cancel it early.
		toastView.show();
		return toastView;
	}

	/**
	 * Creates a {@link TextView} to be used on a {@link Toast}.
	 * 
	 * @param textStyle - a resource id for the text style.
	 * @param textSize - the text size.
	 * @param background - the background of the {@link TextView}.
	 * 
	 * @return the created {@link TextView} instance.
	 */
	protected TextView createPopupTextView(int textStyle, int textSize, int background) {
		TextView textView = new TextView(context);
		textView.setTextAppearance(context, textStyle);
		// The explicit pixel size overrides the size that the style sets, and scaleView then
		// multiplies it by the smaller factor.
		textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		textView.setGravity(Gravity.CENTER);
		textView.setBackgroundResource(background);
		// A new TextView has no layout params yet, so only text size and padding are scaled here,
		// not width, height or margins.
		scaleView(textView);
		return textView;
	}

	/**
	 * Destroys the {@link Bitmap} belonging to a given {@link Drawable} by recycling it.
	 * 
	 * @param draw - The {@link Drawable} to be recycled.
	 * @param context - The {@link Activity}.
	 * 
	 * @see #recycle(AnimationDrawable, Activity)
	 */
	private void recycleDrawable(Drawable draw, Activity context) {
		((BitmapDrawable) draw).getBitmap().recycle();
	}

	protected TextView createPopupTextView(int resStyle) {
		// Uses a 26px base text size and the intro background.
		return createPopupTextView(resStyle, 26, R.drawable.back_intro);
	}

}
