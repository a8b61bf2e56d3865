/*
 * Stores a progress value and a maximum, read from XML attributes with defaults 0 and 100, and
 * gives subclasses the view's centre point for drawing. setProgress schedules a redraw.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.talvizo.qunimei.R;

/**
 * A circular progress holder: keeps progress and max and the view's centre. It paints nothing
 * itself; subclasses draw the circle.
 */
public class NumberCircleProgressBar extends View {

	private int progress = 0;
	private int max = 100;
	private final PointF center = new PointF();

	public NumberCircleProgressBar(Context context) {
		this(context, null);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.numberProgressBarStyle);
	}

	public NumberCircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Resolves through the numberProgressBarStyle theme attribute, so a theme can supply the
		// values. The TypedArray is recycled once both ints are copied out.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.numberCircleProgressBarAttrs, defStyle, 0);
		max = a.getInt(R.styleable.NumberCircleProgressBar_max, 100);
		progress = a.getInt(R.styleable.NumberCircleProgressBar_progress, 0);
		a.recycle();
	}

	public int getProgress() {
		return progress;
	}

	public int getMax() {
		return max;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate, unlike invalidate, may be called from a thread other than the UI thread.
		this.postInvalidate();
	}

	/**
	 * The centre of the view in its own coordinates.
	 */
	public PointF getCenter() {
		// The same PointF is overwritten on every call, so a caller must not hold it across calls.
		// Example: a 200x100 view gives (100, 50).
		center.set(getWidth() / 2f, getHeight() / 2f);
		return center;
	}

}
