/*
 * Presents the album fragment's content as a Content view whose items are its PhotoAlbum entries,
 * each wrapped in a new PhotoAlbumCoverInfo, with the same count.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.data.Content;
import com.talvizo.qunimei.data.PhotoAlbum;

final class AlbumContent implements Content {
	final AlbumGridFragment fragment;
	
	AlbumContent(AlbumGridFragment fragment) {
		this.fragment = fragment;
	}

	public final Object get(int index) {
		return new AlbumGridFragment.PhotoAlbumCoverInfo(
				(PhotoAlbum) this.fragment.content.get(index));
	}

	public final int getTotalCount() {
		return this.fragment.content.getTotalCount();
	}
}
