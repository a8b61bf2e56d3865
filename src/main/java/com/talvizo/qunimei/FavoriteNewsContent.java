/*
 * Exposes the fragment's newsStore as a Content of the inner entries, unwrapping each Entry2 on
 * get; the count and index order match newsStore exactly.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.core.Entry2;
import com.talvizo.qunimei.data.Content;

final class FavoriteNewsContent implements Content {
    final FavoriteNewsListFragment fragment;

    FavoriteNewsContent(FavoriteNewsListFragment f) {
        fragment = f;
    }

    @Override
    public final Object get(int index) {
        Entry2 e = fragment.newsStore.get(index);
        return e.getEntry();
    }

    @Override
    public final int getTotalCount() {
        return fragment.newsStore.getTotalCount();
    }
}
