/*
 * Opens the full-screen image viewer for a tapped favorite photo.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.talvizo.qunimei.core.PhotoEntry;
import com.talvizo.qunimei.data.Photo;

final class FavoriteAlbumItemClickListener implements StaggeredGridView.f {
    final FavoriteAlbumGridFragment fragment;

    FavoriteAlbumItemClickListener(FavoriteAlbumGridFragment f) {
        fragment = f;
    }

    @Override
    public final void a(final View view, int position, long id) {
        // The position indexes fragment.content directly, so the grid order and the content order
        // must match.
        PhotoEntry e = (PhotoEntry) fragment.content.get(position);
        Photo photo = e.getPhoto();
        Intent intent = new Intent(fragment.getActivity(), ImageViewActivity.class);
        // The whole favorite content and the tapped photo are handed to ImageViewActivity through
        // its static putPhotoArgs before the activity starts, rather than through the intent.
        ImageViewActivity.putPhotoArgs(fragment.content, photo);
        intent.putExtra("key", 2);
        fragment.startActivity(intent);
    }
}
