package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.talvizo.qunimei.data.PhotoAlbum;

final class GridItemClickListener implements StaggeredGridView.f {
	final AlbumGridFragment fragment;
	
	GridItemClickListener(AlbumGridFragment paramAlbumGridFragment) {
		this.fragment = paramAlbumGridFragment;
	}

	/**
	 * Stores the item id, not the adapter position, as the selected index, and uses it to look up
	 * the album.
	 */
	public final void a(View paramView, int paramInt, long paramLong) {
		this.fragment.selectedIndex = paramLong;
		this.fragment.pendingAnimView = paramView;
		PhotoAlbum localPhotoAlbum = (PhotoAlbum) this.fragment.content.get(
				(int)paramLong);
		Intent localIntent = new Intent(this.fragment.getActivity(), ImageViewActivity.class);

		// Album data goes to the viewer through this static call, not through the intent; only
		// "key" travels as an extra.
		ImageViewActivity.putAlbumArgs(this.fragment.channel,
				this.fragment.content, localPhotoAlbum);
		localIntent.putExtra("key", 1);
		this.fragment.startActivity(localIntent);
	}
}
