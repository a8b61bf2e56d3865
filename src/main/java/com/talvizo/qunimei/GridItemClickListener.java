/*
 * Opens ImageViewActivity for a tapped album. It records the id and tapped view on the fragment
 * and reads the album by id. It then passes the channel, content and album through putAlbumArgs
 * and adds key 1 to the intent.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.talvizo.qunimei.data.PhotoAlbum;

final class GridItemClickListener implements StaggeredGridView.f {
	final AlbumGridFragment fragment;
	
	GridItemClickListener(AlbumGridFragment fragment) {
		this.fragment = fragment;
	}

	public final void a(View view, int position, long id) {
		this.fragment.selectedIndex = id;
		this.fragment.pendingAnimView = view;
		PhotoAlbum album = (PhotoAlbum) this.fragment.content.get(
				(int)id);
		Intent intent = new Intent(this.fragment.getActivity(), ImageViewActivity.class);

		ImageViewActivity.putAlbumArgs(this.fragment.channel,
				this.fragment.content, album);
		intent.putExtra("key", 1);
		this.fragment.startActivity(intent);
	}
}
