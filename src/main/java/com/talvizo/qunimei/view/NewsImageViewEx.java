/*
 * GIF-capable image view with three extras: a Boolean tag that blocks touches, helpers that show a
 * loading GIF or a GIF file, and measuring that sets the height from the width and a source size.
 * GifDrawable failures are wrapped and passed to AssertLogger.throwOrReport.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.io.File;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.AssertLogger;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewsImageViewEx extends GifImageView {

	private int sourceWidth;
	private int sourceHeight;

	public NewsImageViewEx(Context context) {
		super(context);
	}

	public NewsImageViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NewsImageViewEx(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		Object tag = this.getTag();
		// Only a tag equal to Boolean.TRUE blocks; returning false leaves the event unconsumed for
		// the parent.
		if (tag == null || !(tag instanceof Boolean) || !((Boolean) tag).booleanValue()) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

	public final void setTouchBlocked(boolean blocked) {
		// This replaces whatever tag the view had, such as a view holder.
		this.setTag(Boolean.valueOf(blocked));
	}
	
	public final void showLoadingGif(Resources resources) {
		try {
			this.setImageDrawable(new GifDrawable(resources, R.drawable.item_loading));
		} catch (Exception e) {
			AssertLogger.throwOrReport(new RuntimeException(e));
		}		
	}

	/**
	 * Shows a downloaded gif file animated.
	 */
	public final void setGifFile(File file) {
		try {
			this.setImageDrawable(new GifDrawable(file));
		} catch (Exception e) {
			AssertLogger.throwOrReport(new RuntimeException(e));
		}
	}

	/**
	 * Width and height of the shown image; together they fix the view's aspect ratio.
	 */
	public final void setSourceWidth(int width) {
		this.sourceWidth = width;
		this.requestLayout();
	}

	public final void setSourceHeight(int height) {
		this.sourceHeight = height;
		this.requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (sourceWidth > 0 && sourceHeight > 0) {
			int width = getMeasuredWidth();
			// A measured width of 720 with a 640 x 360 source gives height 405; unless both sizes
			// are positive, the default measurement stands.
			setMeasuredDimension(width, width * sourceHeight / sourceWidth);
		}
	}
	
}
