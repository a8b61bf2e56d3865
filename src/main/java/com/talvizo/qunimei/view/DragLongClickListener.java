/*
 * Starts a drag on long press. It records the pressed item's position, size and touch offsets on
 * the DragGridView, then snapshots the item into a bitmap. It then vibrates, passes the bitmap to
 * startDrag and hides the original item. The MotionEvent captured at construction supplies the
 * touch coordinates.
 */
package com.talvizo.qunimei.view;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talvizo.qunimei.R;

final class DragLongClickListener implements AdapterView.OnItemLongClickListener {

	final DragGridView grid;
	final MotionEvent event;

	DragLongClickListener(final DragGridView grid, final MotionEvent event) {
		this.grid = grid;
		this.event = event;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent,
			View view, int position, long id) {

		boolean enabledDrag = false;

		int x = (int) this.event.getX();
		int y = (int) this.event.getY();

		// determine drag view
		this.grid.startPosition = position;
		this.grid.dragPosition = position;

		// Child indices count from the first visible item, so the adapter position is shifted by
		// getFirstVisiblePosition.
		ViewGroup item = (ViewGroup) this.grid.getChildAt(this.grid.dragPosition
				- this.grid.getFirstVisiblePosition());

		TextView dragger = (TextView) item.findViewById(R.id.text_item);
		dragger.setSelected(true);
		dragger.setEnabled(false);

		this.grid.itemHeight = item.getHeight();
		this.grid.itemWidth = item.getWidth();

		if (this.grid.dragPosition != -1) {
			this.grid.offsetX = this.grid.lastX - item.getLeft();
			this.grid.offsetY = this.grid.lastY - item.getTop();
			// Raw minus local coordinates gives the screen origin of the event's view; for
			// example, raw 300 and local 120 give 180.
			this.grid.screenOffsetX = (int) (this.event.getRawX() - x);
			this.grid.screenOffsetY = (int) (this.event.getRawY() - y);

			// Destroying the old cache first makes the snapshot show the item's current selected
			// state.
			item.destroyDrawingCache();
			item.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(item.getDrawingCache());

			this.grid.vibrator.vibrate(50);
			this.grid.startDrag(bm, (int) this.event.getRawX(),
					(int) this.event.getRawY());
			this.grid.doExpansion();
			item.setVisibility(View.INVISIBLE);
			this.grid.dragDisabled = false;

			this.grid.requestDisallowInterceptTouchEvent(true);

			enabledDrag = true;
		}
		return enabledDrag;
	}

}
