/*
 * Extends ViewPager with a timed loop and tap detection. startAutoScroll posts a task on a
 * Handler, and after the interval the task calls scrollToNext, which reschedules it. The loop
 * therefore keeps running until stopAutoScroll, a touch or detaching removes the task.
 * enableAutoScroll must be called before startAutoScroll has any effect, and enableCycle decides
 * whether the last page wraps around. dispatchTouchEvent pauses the loop on touch, reports a tap
 * when the finger moved less than the touch slop, then restarts the loop.
 */
package com.talvizo.qunimei.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Banner pager that can advance by itself and reports taps on the current page.
 */
public class AutoScrollViewPager extends ViewPager {

	/**
	 * Milliseconds between advances, passed to Handler.postDelayed.
	 */
	private static final long AUTO_SCROLL_INTERVAL = 4000;

	private final Handler handler = new Handler();
	private final Runnable scrollTask = new AutoScrollTask();
	private boolean cycle = false;
	private boolean autoScroll = false;
	private OnPageSelectedListener pageClickListener;
	private float downX;
	private float downY;

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Advancing from the last page goes back to the first.
	 */
	public final void enableCycle() {
		this.cycle = true;
	}

	public final void enableAutoScroll() {
		this.autoScroll = true;
	}

	/**
	 * Advances one page every few seconds while auto-scroll is enabled.
	 */
	public final void startAutoScroll() {
		// Removing first keeps at most one pending task, so repeated calls restart the countdown
		// instead of stacking advances.
		handler.removeCallbacks(scrollTask);
		if (autoScroll) {
			handler.postDelayed(scrollTask, AUTO_SCROLL_INTERVAL);
		}
	}

	public final void stopAutoScroll() {
		handler.removeCallbacks(scrollTask);
	}

	/**
	 * The listener gets the current page when the pager is tapped, not when it is swiped.
	 */
	public final void setOnPageClickListener(OnPageSelectedListener listener) {
		this.pageClickListener = listener;
	}

	final void scrollToNext() {
		if (getAdapter() == null || getAdapter().getCount() == 0) {
			return;
		}
		int next = getCurrentItem() + 1;
		// Example: with 5 pages and current item 4, next is 5. Without cycle the method returns
		// with no reschedule, ending the loop. With cycle it jumps to page 0 without animation.
		if (next >= getAdapter().getCount()) {
			if (!cycle) {
				return;
			}
			setCurrentItem(0, false);
		} else {
			setCurrentItem(next, true);
		}
		startAutoScroll();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Auto-scroll pauses while the pager is touched.
			stopAutoScroll();
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// A tap is a release within the slop distance of the down point on both axes. Larger
			// moves count as swipes and give no callback.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (pageClickListener != null && Math.abs(ev.getX() - downX) < slop
					&& Math.abs(ev.getY() - downY) < slop) {
				pageClickListener.onPageSelected(getCurrentItem());
			}
			startAutoScroll();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture still restarts the loop that ACTION_DOWN stopped.
			startAutoScroll();
			break;
		default:
			break;
		}
		// Every event still reaches ViewPager, so swiping keeps working alongside tap detection.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes the pending task so the Handler does not keep calling into a detached view.
		stopAutoScroll();
		super.onDetachedFromWindow();
	}

	public interface OnPageSelectedListener {
		void onPageSelected(int position);
	}

	private final class AutoScrollTask implements Runnable {

		@Override
		public void run() {
			scrollToNext();
		}
	}

}
