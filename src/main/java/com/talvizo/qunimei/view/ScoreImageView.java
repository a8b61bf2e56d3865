/*
 * ImageView that, once setScore is called, draws a label bitmap with the score and a unit string
 * over the top-left corner of the displayed drawable. It also reports taps inside the drawable's
 * on-screen bounds to an OnScoreClickListener. setScore formats and measures the value text, and
 * onDraw uses that width to place the unit after it. onTouchEvent maps the drawable bounds through
 * the image matrix for the hit test.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.talvizo.qunimei.R;

import java.util.Locale;

public class ScoreImageView extends ImageView {

	private String scoreText;
	private Paint textPaint;

	private float valueTextSize;
	private float unitTextSize;
	private float scoreMargin;
	private float valueMarginLeft;
	private float unitMarginLeft;
	private float valueMarginTop;
	private String unitText;

	private float scoreTextWidth;

	/**
	 * Shared by every instance and decoded only once, by the first constructor call.
	 */
	private static Bitmap labelBitmap;

	private OnScoreClickListener clickListener;

	public ScoreImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context.getResources());
	}

	public ScoreImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context.getResources());
	}

	public ScoreImageView(Context context) {
		super(context);
		init(context.getResources());
	}

	private void init(Resources resources) {
		textPaint = new Paint();
		

		if (labelBitmap == null) {
			labelBitmap = BitmapFactory.decodeResource(resources,
					R.drawable.ic_score_label_bg);
		}
		scoreMargin = resources.getDimension(R.dimen.album_photo_score_margin);
		valueMarginLeft = resources
				.getDimension(R.dimen.album_photo_score_value_margin_left);
		unitMarginLeft = resources
				.getDimension(R.dimen.album_photo_score_unit_margin_left);
		valueTextSize = resources
				.getDimension(R.dimen.album_photo_score_value_text_size);
		unitTextSize = resources
				.getDimension(R.dimen.album_photo_score_unit_text_size);
		valueMarginTop = resources
				.getDimension(R.dimen.photo_view_score_value_margin_top);
		unitText = resources.getString(R.string.score_unit);
		
		int textColor = resources.getColor(R.color.album_photo_text_color);
		
		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!TextUtils.isEmpty(scoreText)) {
			float[] translate = { 0, 0 };
			// Mapping (0,0) through the image matrix gives the drawable's corner after scaling and
			// centring, so the label moves with the image.
			getImageMatrix().mapPoints(translate);
			canvas.translate(translate[0], translate[1]);

			canvas.drawBitmap(labelBitmap, scoreMargin, scoreMargin, null);
			drawText(canvas, textPaint, scoreText, valueTextSize, scoreMargin
					+ valueMarginLeft, scoreMargin + valueMarginTop);

			// The metrics reflect the value text size set by the preceding drawText, so the unit
			// is shifted down by the gap between that font's top and its ascent.
			Paint.FontMetrics metrics = textPaint.getFontMetrics();

			drawText(canvas, textPaint, unitText, unitTextSize, scoreMargin
					+ valueMarginLeft + scoreTextWidth + unitMarginLeft,
					scoreMargin + valueMarginTop + (metrics.ascent
							- metrics.top));
		}
	}
	public final void setOnScoreClickListener(final OnScoreClickListener listener) {
		clickListener = listener;
		// Setting any click listener makes the view clickable, so super.onTouchEvent consumes
		// ACTION_DOWN and the later ACTION_UP reaches this view.
		this.setOnClickListener(new ScoreImageClickListener(
		        this));
	}

	public interface OnScoreClickListener {

		void onScoreClick();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean contains = false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			PointF touchPointF = new PointF(event.getX(), event.getY());
			RectF rectF = new RectF();
			Drawable d = this.getDrawable();
			// With no drawable, contains stays false and no score click fires.
			if (d != null) {
				rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				getImageMatrix().mapRect(rectF);
				contains = rectF.contains(touchPointF.x, touchPointF.y);
			}
			if (contains && clickListener != null) {
				clickListener.onScoreClick();
			}
		}

		// The event still goes to ImageView, so an ordinary click is processed as well.
		return super.onTouchEvent(event);
	}

	private static void drawText(Canvas canvas, Paint paint, String text,
			float textSize, float originX, float originY) {
		paint.setTextSize(textSize);
		// Subtracting the negative ascent moves the baseline down, so originY marks the top of the
		// text.
		canvas.drawText(text, originX, originY - paint.ascent(), paint);
	}

	public final void setScore(float score) {
		// Formats to one decimal place, so 7.46 becomes "7.5"; Locale.CHINA fixes the decimal
		// separator as a dot.
		scoreText = String.format(Locale.CHINA, "%.1f", score);
		textPaint.setTextSize(valueTextSize);
		// Measured at the value size because onDraw places the unit text scoreTextWidth past the
		// value's left edge.
		scoreTextWidth = textPaint.measureText(scoreText);
		invalidate();
	}
}
