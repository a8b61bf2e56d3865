package com.talvizo.qunimei.view;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A special scroller can scale scroll duration by ratio.
 * 
 */
public final class ScaledScroller extends Scroller {

	private double durationScale = 1;

	public ScaledScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	/**
	 * It will scale given duration to final duration by multiplying
	 * durationScale.
	 * 
	 * @param: dx Horizontal distance to travel. Positive numbers will scroll
	 *          the content to the left.
	 * @param: dy Vertical distance to travel. Positive numbers will scroll the
	 *          content up.
	 * @param: duration Duration of the scroll in milliseconds.
	 */
	@Override
	public final void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// With the scale at 1 the duration passes through unchanged. A scale of 1.5 would turn 250
		// ms into 375 ms, truncated toward zero.
		super.startScroll(startX, startY, dx, dy,
				(int) (duration * durationScale));
	}
}
