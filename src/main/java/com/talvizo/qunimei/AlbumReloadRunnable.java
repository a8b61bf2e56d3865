/*
 * Runnable that calls the album grid fragment's onFragmentShow each time it runs.
 */
package com.talvizo.qunimei;

final class AlbumReloadRunnable implements Runnable {
	final AlbumGridFragment fragment;
	
	AlbumReloadRunnable(AlbumGridFragment fragment) {
		this.fragment = fragment;
	}

	public final void run() {
		this.fragment.onFragmentShow();
	}
}
