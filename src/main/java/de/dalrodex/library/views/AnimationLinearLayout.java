package de.dalrodex.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Custom {@link android.widget.LinearLayout} using {@link #setX(float)} for
 * animation.
 */
public class AnimationLinearLayout extends LinearLayout {

	private int screenWidth;
	private float fractionX;

	public AnimationLinearLayout(Context context) {
		super(context);
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AnimationLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Width is cached so setFractionX can convert the fraction to pixels.
	 */
	@Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		this.screenWidth = w;
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Current position of view expressed as a fraction of the view width.
	 */
	public float getFractionX() {
		return fractionX;
	}

	/**
	 * Before the first layout the width is 0, so the view is placed at x = 0 while the fraction is
	 * still kept.
	 */
	public void setFractionX(float f) {
		fractionX = f;
		// For example f = 0.5 on a 720 px wide view gives x = 360.
		setX(screenWidth > 0 ? f * screenWidth : 0);
	}
}
