/*
 * Runnable that, when run, makes the held fragment load its articles and does nothing else.
 */
package com.talvizo.qunimei;

final class ArticleListLoadRunnable implements Runnable {
    final ArticleListFragment fragment;

    ArticleListLoadRunnable(ArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final void run() {
        fragment.loadArticles();
    }
}
