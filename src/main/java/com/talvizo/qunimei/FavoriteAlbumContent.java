/*
 * Adapts the favorite fragment's content of PhotoEntry objects into a Content of PhotoItem
 * wrappers, one per entry, with the same count and index order.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.core.PhotoEntry;
import com.talvizo.qunimei.data.Content;

final class FavoriteAlbumContent implements Content {
    final FavoriteAlbumGridFragment fragment;

    FavoriteAlbumContent(FavoriteAlbumGridFragment f) {
        fragment = f;
    }

    @Override
    public final Object get(int index) {
        PhotoEntry e = (PhotoEntry) fragment.content.get(index);
        // A new wrapper is built on every get call, so repeated calls for one index return
        // different objects.
        return new FavoriteAlbumGridFragment.PhotoItem(e.getPhoto());
    }

    @Override
    public final int getTotalCount() {
        return fragment.content.getTotalCount();
    }
}
