package com.talvizo.qunimei;

final class ArticleLoadMoreEmptyRunnable implements Runnable {
    final ArticleListRefreshListener listener;

    ArticleLoadMoreEmptyRunnable(ArticleListRefreshListener l) {
        listener = l;
    }

    @Override
    public final void run() {
        // Posted when load-more finds no content; calls completeRefresh and nothing else.
        ArticleListFragment.completeRefresh(listener.fragment);
    }
}
