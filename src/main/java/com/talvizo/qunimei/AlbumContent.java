package com.talvizo.qunimei;

import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.PhotoAlbum;

final class AlbumContent implements Content {
	final AlbumGridFragment fragment;
	
	AlbumContent(AlbumGridFragment paramAlbumGridFragment) {
		this.fragment = paramAlbumGridFragment;
	}

	/**
	 * Wraps the album in a new cover-info object on every call; nothing is cached.
	 */
	public final Object get(int paramInt) {
		return new AlbumGridFragment.PhotoAlbumCoverInfo(
				(PhotoAlbum) this.fragment.content.get(paramInt));
	}

	/**
	 * Reads the count from the fragment's list, so both always agree.
	 */
	public final int getTotalCount() {
		return this.fragment.content.getTotalCount();
	}
}
