/*
 * Posted by AlbumLoadMoreListener when there is no content to page from, and ends the owning
 * fragment's pull.
 */
package com.talvizo.qunimei;

final class AlbumRetryRunnable implements Runnable {
			final AlbumLoadMoreListener owner;

	AlbumRetryRunnable(final AlbumLoadMoreListener listener) {
				owner = listener;
			}

			@Override
			public void run() {
				AlbumGridFragment.endPull(owner.owner);
	}
}
