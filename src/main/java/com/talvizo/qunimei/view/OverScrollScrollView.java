/*
 * ScrollView that gives an OverScrollListener the vertical finger travel of a gesture during which
 * an over-scroll happened at scroll offset 0. The flag set by onOverScrolled and the down point
 * kept by onTouchEvent are both cleared on release and on cancel.
 */
package com.talvizo.qunimei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class OverScrollScrollView extends ScrollView {

	private OverScrollListener listener;
	private boolean overScrolled;
	private PointF downPoint;

	public OverScrollScrollView(Context context) {
		super(context);
	}

	public OverScrollScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OverScrollScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public final void setOverScrollListener(OverScrollListener listener) {
		this.listener = listener;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			overScrolled = false;
			downPoint = new PointF(event.getX(), event.getY());
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// A missing start point, as when the down event went elsewhere, is taken from the
			// first move after the over-scroll.
			if (overScrolled && downPoint == null) {
				downPoint = new PointF(event.getX(), event.getY());
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (overScrolled && downPoint != null && listener != null) {
				PointF p = new PointF(event.getX(), event.getY());
				// Down minus up: moving the finger from y 300 to y 700 gives -400.
				this.listener.onOverScroll(downPoint.y - p.y);
			}
			overScrolled = false;
			downPoint = null;
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			overScrolled = false;
			downPoint = null;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// Only an over-scroll while the view sits at offset 0 arms the report; getScrollY is read
		// rather than the scrollY argument.
		if (this.getScrollY() == 0) {
			overScrolled = true;
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public interface OverScrollListener {
		void onOverScroll(float offset);
	}

}
