/*
 * Handles a pull-to-refresh gesture on the article list by taking one of three paths. If the list
 * is busy, offline or still opening, it only finishes the refresh. Otherwise it either pages from
 * the bottom of the loaded content, or refreshes the channel and, when the banner is visible, its
 * banner. Each request it starts is also logged as a statistics event prefixed with the channel
 * alias. It reads the fragment's channel, content, handler and list view, so it must be built with
 * the fragment it serves.
 */
package com.talvizo.qunimei;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.util.CommonUtils;

final class ArticleListRefreshListener implements
        PullToRefreshBase.OnRefreshListener<ListView> {
    final ArticleListFragment fragment;

    ArticleListRefreshListener(ArticleListFragment f) {
        fragment = f;
    }

    @Override
    public final void onRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Every early exit posts completeRefresh instead of calling it, so it runs after onRefresh
        // returns.
        if (fragment.channel.isRefreshing()
                || fragment.channel.isLoadingMore()) {
            fragment.handler.post(new ArticleRefreshBusyRunnable(this));
            return;
        }
        // Load-more is chosen when the pull mode is PULL_FROM_END, or when refreshView.C() or
        // listView.g() returns true; in every other case a top refresh is attempted.
        if (refreshView.C()
                || refreshView.j() == PullToRefreshBase.Mode.PULL_FROM_END
                || fragment.listView.g()) {
            // Null or empty content has no bottom to page from, so only completeRefresh runs.
            if (fragment.content == null
                    || fragment.content.getTotalCount() <= 0) {
                fragment.handler.post(new ArticleLoadMoreEmptyRunnable(this));
                return;
            }
            // Paging continues from the value getBottom returns for the content loaded so far, and
            // the load-more event below is logged only when this request is actually sent.
            fragment.channel.loadMore(fragment.content.getBottom());
            StatisticsManager.getInstance().onEventWithPrefix(
                    fragment.channel.getAlias(),
                    StatisticsManager.EventName.CONTENT_LOADMORE);
        } else {
            if (!CommonUtils.ensureNetwork(fragment.activity)
                    || fragment.opening) {
                fragment.handler.post(new ArticleRefreshOfflineRunnable(
                        this));
            } else {
                // With the banner visible but not yet present, only the banner is refreshed;
                // otherwise the list is refreshed, and the banner follows only if the channel
                // reports it can be refreshed.
                if (ArticleListFragment.isBannerVisible(fragment)
                        && !fragment.hasBanner()) {
                    fragment.channel.refreshBanner();
                } else {
                    fragment.channel.refresh();
                    if (ArticleListFragment.isBannerVisible(fragment)
                            && fragment.channel.canRefreshBanner()) {
                        fragment.channel.refreshBanner();
                    }
                }
                StatisticsManager.getInstance().onEventWithPrefix(
                        fragment.channel.getAlias(),
                        StatisticsManager.EventName.CONTENT_PULLREFRESH);
            }
        }
    }
}
