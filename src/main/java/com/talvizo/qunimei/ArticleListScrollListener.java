/*
 * Tracks scrolling of the article list by storing the first visible row's index in the fragment's
 * lastVisiblePosition on every scroll callback; scroll state changes are ignored.
 */
package com.talvizo.qunimei;

import android.widget.AbsListView;

final class ArticleListScrollListener implements AbsListView.OnScrollListener {
    final ArticleListFragment fragment;

    ArticleListScrollListener(ArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final void onScrollStateChanged(final AbsListView view, int state) {
    }

    @Override
    public final void onScroll(final AbsListView v, int first, int items,
            int count) {
        fragment.lastVisiblePosition = first;
    }
}
