package com.talvizo.qunimei.view;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.talvizo.qunimei.R;
import com.talvizo.qunimei.util.AssertLogger;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NewsImageViewEx extends GifImageView {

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
		// Touches are blocked only when the tag is Boolean TRUE. A null tag, a FALSE tag or any
		// other object lets them through.
		if (tag == null || !(tag instanceof Boolean) || !((Boolean) tag).booleanValue()) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

	/**
	 * This stores the flag in the view tag, replacing whatever tag was set before.
	 */
	public final void setTouchBlocked(boolean blocked) {
		this.setTag(Boolean.valueOf(blocked));
	}
	
	public final void showLoadingGif(Resources resources) {
		try {
			this.setImageDrawable(new GifDrawable(resources, R.drawable.item_loading));
		} catch (Exception e) {
			AssertLogger.throwOrReport(new RuntimeException(e));
		}		
	}
	
}
