/*
 * Draws bitmaps on top of NumberCircleProgressBar's own drawing: a background, a rotated progress
 * piece while unfinished, an arrow once progress reaches the maximum, and a notice badge. Bitmaps
 * are decoded on attach and recycled on detach, and onDraw decodes them again if any are missing.
 * A press swaps the current background, arrow and progress to the highlight set, while
 * setHighlighted only decides whether the badge shows.
 */
package com.talvizo.qunimei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talvizo.qunimei.R;

public class OfflineProgress extends NumberCircleProgressBar {

	private Bitmap bgBitmap;
	private Bitmap progressBitmap;
	private Bitmap arrowBitmap;
	private Bitmap noticeBitmap;
	private Bitmap bgHighlightBitmap;
	private Bitmap progressHighlightBitmap;
	private Bitmap arrowHighlightBitmap;
	/**
	 * These point at either the normal or the highlight bitmaps, and onDraw reads only them.
	 */
	private Bitmap currentBg;
	private Bitmap currentProgress;
	private Bitmap currentArrow;

	/**
	 * Shows the notice badge before progress is finished; it has no effect on which bitmaps are
	 * current.
	 */
	private boolean highlighted = false;

	public OfflineProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OfflineProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OfflineProgress(Context context) {
		super(context);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		loadBitmaps();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Nulling each field after recycling lets loadBitmaps, which decodes only null fields,
		// rebuild every bitmap.
		if (currentBg != null) {
			currentBg.recycle();
			currentBg = null;
		}
		if (currentArrow != null) {
			currentArrow.recycle();
			currentArrow = null;
		}
		if (currentProgress != null) {
			currentProgress.recycle();
			currentProgress = null;
		}
		if (bgHighlightBitmap != null) {
			bgHighlightBitmap.recycle();
			bgHighlightBitmap = null;
		}
		if (arrowHighlightBitmap != null) {
			arrowHighlightBitmap.recycle();
			arrowHighlightBitmap = null;
		}
		if (progressHighlightBitmap != null) {
			progressHighlightBitmap.recycle();
			progressHighlightBitmap = null;
		}
		if (noticeBitmap != null) {
			noticeBitmap.recycle();
			noticeBitmap = null;
		}
		// the current bitmaps may share these, so they are reloaded on the next attach
		if (bgBitmap != null) {
			bgBitmap.recycle();
			bgBitmap = null;
		}
		if (arrowBitmap != null) {
			arrowBitmap.recycle();
			arrowBitmap = null;
		}
		if (progressBitmap != null) {
			progressBitmap.recycle();
			progressBitmap = null;
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Pressing swaps to the highlight bitmaps and release or cancel swaps back; the event
		// still goes to the base class.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			selectBitmaps(true);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			selectBitmaps(false);
		}
		return super.onTouchEvent(event);
	}

	public final void setHighlighted() {
		this.highlighted = true;
		// postInvalidate lets these be called from any thread.
		this.postInvalidate();
	}

	public final void clearHighlighted() {
		this.highlighted = false;
		this.postInvalidate();
	}

	private void selectBitmaps(boolean highlight) {
		currentBg = highlight ? bgHighlightBitmap : bgBitmap;
		currentArrow = highlight ? arrowHighlightBitmap : arrowBitmap;
		currentProgress = highlight ? progressHighlightBitmap : progressBitmap;
		this.postInvalidate();
	}

	private void loadBitmaps() {
		// Each bitmap is decoded only if its field is null, so repeated calls reuse loaded ones;
		// the pressed progress bitmap comes from the same resource as the normal one.
		if (this.getContext().getResources() != null) {
			if (bgBitmap == null) {
				bgBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_bg);
			}
			if (arrowBitmap == null) {
				arrowBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_arrow);
			}
			if (progressBitmap == null) {
				progressBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_progress);
			}
			if (bgHighlightBitmap == null) {
				bgHighlightBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_bg_hl);
			}
			if (arrowHighlightBitmap == null) {
				arrowHighlightBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_arrow_hl);
			}
			if (progressHighlightBitmap == null) {
				progressHighlightBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_progress);
			}
			if (noticeBitmap == null) {
				noticeBitmap = BitmapFactory.decodeResource(this.getContext().getResources(), R.drawable.ic_offline_notice);
			}
			selectBitmaps(false);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// If anything is missing the bitmaps are loaded instead, and the invalidate posted by
		// selectBitmaps brings a redraw that shows them.
		if (currentBg != null && currentProgress != null && currentArrow != null && noticeBitmap != null) {
			canvas.drawBitmap(currentBg, this.getCenter().x - currentBg.getWidth()/2, this.getCenter().y - currentBg.getHeight()/2, null);
			if (!this.isFinished()) {
				// draw progress
				canvas.save();
				Matrix matrix = new Matrix();
				// The progress bitmap's top center is placed at the view's center, and both
				// rotations pivot there.
				canvas.translate(this.getCenter().x - currentProgress.getWidth()/2, this.getCenter().y);
				matrix.setRotate(-180, currentProgress.getWidth()/2, 1);
				canvas.drawBitmap(currentProgress, matrix, null);
				// Integer math: progress 25 of 100 gives 90 - 180 = -90 degrees, drawn over the
				// copy fixed at -180.
				matrix.setRotate(this.getProgress()*360/this.getMax() - 180, currentProgress.getWidth()/2, 1);
				canvas.drawBitmap(currentProgress, matrix, null);
				canvas.restore();
			} else { // has downloaded
				// draw arrow
				canvas.drawBitmap(currentArrow, this.getCenter().x - currentArrow.getWidth()/2, this.getCenter().y - currentArrow.getHeight()/2, null);
			}
			// The badge sits just right of the background's right edge, raised above its top by a
			// sixth of the badge height.
			if (this.highlighted || this.isFinished()) {
				// draw notice
				canvas.drawBitmap(noticeBitmap,
						this.getCenter().x + currentBg.getWidth()/2,
						this.getCenter().y - currentBg.getHeight()/2 - noticeBitmap.getHeight()/6,
						null);
			}
		} else {
			loadBitmaps();
		}
	}
	
	private boolean isFinished() {
		// With a maximum of 0 and non-negative progress this is true, so onDraw skips the division
		// by getMax.
		return (this.getProgress() >= this.getMax());
	}

}
