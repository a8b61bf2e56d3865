/*
 * Locks dragging while a shift animation runs. When the grid's most recent animation ends, it
 * commits the move to the ChannelAdapter, makes the target the new start and drag position, and
 * unlocks dragging.
 */
package com.talvizo.qunimei.view;

import android.view.animation.Animation;

final class DragAnimationListener implements Animation.AnimationListener {

	final DragGridView grid;

	DragAnimationListener(final DragGridView grid) {
		this.grid = grid;
	}

	@Override
	public final void onAnimationStart(Animation animation) {
		grid.dragDisabled = true;
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationEnd(Animation animation) {
		// When any other animation ends, dragging stays locked.
		if (animation.toString().equalsIgnoreCase(grid.lastAnimation)) {
			final ChannelAdapter adapter = (ChannelAdapter) grid.getAdapter();
			adapter.moveItem(grid.startPosition,
					grid.targetPosition);
			grid.startPosition = grid.targetPosition;
			grid.dragPosition = grid.targetPosition;

			grid.dragDisabled = false;
		}

	}

}
