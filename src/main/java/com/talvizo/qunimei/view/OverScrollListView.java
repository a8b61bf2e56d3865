/*
 * ListView that reports how far the finger travelled in a gesture during which the list
 * over-scrolled while its scroll offset was 0. onOverScrolled sets a flag, and onTouchEvent keeps
 * the down point and, on release, passes the vertical distance to the listener.
 */
package com.talvizo.qunimei.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class OverScrollListView extends ListView {

	private OverScrollListener listener;
	private boolean overScrolled;
	private PointF downPoint;

	public OverScrollListView(Context context) {
		super(context);
	}

	public OverScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public OverScrollListView(Context context, AttributeSet attrs) {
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
			// If the down event was not seen here, the first move after an over-scroll becomes the
			// start point.
			if (overScrolled && downPoint == null) {
				downPoint = new PointF(event.getX(), event.getY());
			}
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			if (overScrolled && downPoint != null && listener != null) {
				PointF p = new PointF(event.getX(), event.getY());
				// Positive when the finger moved up: down at y 500 and up at 300 gives 200.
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
		// The current scroll offset is checked, not the scrollY argument.
		if (this.getScrollY() == 0) {
			overScrolled = true;
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public interface OverScrollListener {
		void onOverScroll(float offset);
	}

}
