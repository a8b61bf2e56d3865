/*
 * Wraps ViewPager touch handling so swiping can be switched off and RuntimeExceptions thrown by
 * ViewPager's touch code are swallowed.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class FixedViewPager extends ViewPager {

	/** Set to true when you don't want the ViewPager to be swiped. */
	private boolean locked = false;

	public FixedViewPager(Context context) {
		super(context);
	}
	
	public FixedViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When locked, or when the pager throws, the event is reported as not handled, so the
		// pager neither intercepts nor scrolls.
		if (!locked) try {
			return super.onInterceptTouchEvent(ev);
		} catch (RuntimeException e) {}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!locked) try {
			return super.onTouchEvent(ev);
		} catch (RuntimeException e) {}
		return false;
	}
	
	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
	
	public final boolean isLocked() {
		return locked;
	}

}
