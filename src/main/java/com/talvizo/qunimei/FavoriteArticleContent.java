package com.talvizo.qunimei;

import com.talvizo.qunimei.core.Entry2;
import com.talvizo.qunimei.data.Content;

/**
 * Unwraps each Entry2 to its inner entry; size and order follow fragment.content, so
 * indexes match one to one.
 */
final class FavoriteArticleContent implements Content {
    final FavoriteArticleListFragment fragment;

    FavoriteArticleContent(FavoriteArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final Object get(int index) {
        Entry2 e = fragment.content.get(index);
        return e.getEntry();
    }

    @Override
    public final int getTotalCount() {
        return fragment.content.getTotalCount();
    }
}
