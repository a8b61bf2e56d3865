package com.talvizo.qunimei;

final class ArticleRefreshBusyRunnable implements Runnable {
    final ArticleListRefreshListener listener;

    ArticleRefreshBusyRunnable(ArticleListRefreshListener l) {
        listener = l;
    }

    @Override
    public final void run() {
        // Posted while a refresh or load-more is running; only calls completeRefresh.
        ArticleListFragment.completeRefresh(listener.fragment);
    }
}
