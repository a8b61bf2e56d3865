package com.talvizo.qunimei;

/**
 * Ends the pull of the fragment held by the AlbumRefreshListener that created it.
 */
final class AlbumRefreshRunnable implements Runnable {
	final AlbumRefreshListener owner;

	AlbumRefreshRunnable(AlbumRefreshListener f) {
		owner = f;
	}

	@Override
	public void run() {
		AlbumGridFragment.endPull(owner.fragment);
	}
}
