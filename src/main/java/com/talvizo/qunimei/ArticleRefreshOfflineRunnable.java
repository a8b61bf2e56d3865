package com.talvizo.qunimei;

final class ArticleRefreshOfflineRunnable implements Runnable {
    final ArticleListRefreshListener listener;

    ArticleRefreshOfflineRunnable(ArticleListRefreshListener l) {
        listener = l;
    }

    @Override
    public final void run() {
        // Posted when offline or while the fragment is opening; calls completeRefresh.
        ArticleListFragment.completeRefresh(listener.fragment);
    }
}
