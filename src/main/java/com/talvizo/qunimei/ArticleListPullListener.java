package com.talvizo.qunimei;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class ArticleListPullListener implements PullToRefreshBase.c {
    final ArticleListFragment fragment;

    ArticleListPullListener(ArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final void a() {
        // The last row is on screen: the list pulls from its end and loads more, as the
        // AdapterEvent of the last bound row does.
        if (!fragment.listView.p() && fragment.listView.q()) {
            fragment.listView.r();
            fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            fragment.listView.t();
        }
    }
}
