package com.talvizo.qunimei.view;

import android.annotation.SuppressLint;
import android.util.SparseArray;
import android.view.View;

public final class ViewRecycler {

	/**
	 * Scrap views for each view type, keyed by position.
	 */
	private SparseArray<View>[] scrapViews;
	private int viewTypeCount;
	private SparseArray<View> singleTypeViews;
	private View[] activeViews = new View[0];
	private int[] activePositions = new int[0];

	/**
	 * Sets up a single view type. singleTypeViews aliases scrapViews[0]. This must run before any
	 * other method.
	 */
	public final void initViewTypes() {
		@SuppressWarnings("unchecked")
		SparseArray<View>[] typeViews = (SparseArray<View>[]) new SparseArray<?>[1];
		for (int i = 0; i <= 0; i++) {
			typeViews[i] = new SparseArray<View>();
		}

		viewTypeCount = 1;
		singleTypeViews = typeViews[0];

		scrapViews = typeViews;
	}

	/**
	 * Gets the scrap view from the scrapViews list stored by each viewType.
	 * 
	 * @param position
	 *            The position of the view to be returned.
	 * @return A view that can be reused, or null if there is none.
	 */
	final View getScrapView(final int position) {
		View result = null;
		if (viewTypeCount == 1) {
			result = retrieveScrapView(singleTypeViews, position);
		} else if (scrapViews.length > 0) {
			result = retrieveScrapView(scrapViews[0], position);
		}

		return result;
	}

	/**
	 * Adds a view to the recycle bin.
	 * 
	 * @param scrap
	 *            The view to add
	 * @param position
	 *            The position of the view to be added
	 */
	@SuppressLint("NewApi")
	final void addScrapView(View scrap, final int position) {
		// try saving the view
		if (viewTypeCount == 1) {
			singleTypeViews.put(position, scrap);
		} else {
			this.scrapViews[0].put(position, scrap);
		}

		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The delegate is cleared so a reused view does not carry the previous item's
			// accessibility behaviour. The setter exists only from API 14.
			scrap.setAccessibilityDelegate(null);
		}
	}

	/**
	 * Moves the active views into the scrap heaps, then trims each scrap heap
	 * to at most as many views as there are active view slots.
	 */
	@SuppressLint("NewApi")
	final void reclaimViews() {
		View[] activeViews = this.activeViews;
		final int[] activePositions = this.activePositions;

		final boolean multipleScrapHeaps = viewTypeCount > 1;
		SparseArray<View> scrapViews = singleTypeViews;

		// Active views move to scrap keyed by their slot index, and their slots are reset to null
		// and -1.
		for (int i = activeViews.length - 1; i >= 0; i--) {
			final View victim = activeViews[i];
			if (victim != null) {
				final int whichPosition = activePositions[i];

				activeViews[i] = null;
				activePositions[i] = -1;

				final boolean active = whichPosition >= 0;
				if (active) {
					if (multipleScrapHeaps) {
						scrapViews = this.scrapViews[whichPosition];
					}
					scrapViews.put(i, victim);

					if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						victim.setAccessibilityDelegate(null);
					}
				}
			}
		}

		// Each scrap pile is trimmed to the number of active slots, dropping the highest keys
		// first. For example, 5 scrap views with 3 slots removes the entries at indices 4 and 3.
		// With no slots, everything is dropped.
		final int scrapCount = this.activeViews.length;

		final int typeCount = viewTypeCount;
		final SparseArray<View>[] scrap = this.scrapViews;
		for (int i = 0; i < typeCount; ++i) {
			final SparseArray<View> scrapPile = scrap[i];
			int size = scrapPile.size();
			int extras = size - scrapCount;
			size--;
			for (int j = 0; j < extras; j++) {
				scrapPile.remove(scrapPile.keyAt(size--));
			}
		}
	}

	private static View retrieveScrapView(
			final SparseArray<View> scrapViews,
			final int position) {
		// An exact position match is preferred. Otherwise the entry with the highest key is handed
		// out, and null only when the pile is empty.
		final int size = scrapViews.size();
		if (size > 0) {
			// See if we still have a view for this position.
			for (int i = 0; i < size; i++) {
				final int fromPosition = scrapViews.keyAt(i);
				final View view = scrapViews.get(fromPosition);
				if (fromPosition == position) {
					scrapViews.remove(fromPosition);
					return view;
				}
			}

			final int index = size - 1;
			final View r = scrapViews.valueAt(index);
			scrapViews.remove(scrapViews.keyAt(index));
			return r;
		} else {
			return null;
		}
	}
}
