package com.talvizo.qunimei;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ArticleListPullListener implements PullToRefreshBase.c {
    final ArticleListFragment fragment;

    ArticleListPullListener(ArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final void a() {
    }
}
