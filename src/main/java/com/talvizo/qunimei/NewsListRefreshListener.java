/*
 * Decides what a pull gesture on the news list does. While the channel is busy, it only posts a
 * completion task. In load-more cases it continues from the content's bottom, or posts a
 * completion task when there is no content. Otherwise it refreshes the channel if the network
 * check passes and the fragment is not loading, and posts a completion task when either check
 * fails. Each started request logs a statistics event prefixed with the channel alias.
 */
package com.talvizo.qunimei;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.util.CommonUtils;

final class NewsListRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
  final NewsListFragment fragment;

  NewsListRefreshListener(NewsListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // A running refresh or load-more takes priority, so no second request starts.
    if (fragment.channel.isRefreshing() || fragment.channel.isLoadingMore()) {
      fragment.handler.post(new BusyRefreshCompleteTask(this));
    } else if (refreshView.C() || refreshView.j() == PullToRefreshBase.Mode.PULL_FROM_END
        || fragment.listView.g()) {
      // Load-more needs existing content; a null or zero-count channelContent falls through to the
      // completion task.
      if (fragment.channelContent != null && fragment.channelContent.getTotalCount() > 0) {
        fragment.channel.loadMore(fragment.channelContent.getBottom());
        StatisticsManager.getInstance()
            .onEventWithPrefix(fragment.channel.getAlias(), StatisticsManager.EventName.CONTENT_LOADMORE);
      } else {
        fragment.handler.post(new EmptyLoadMoreCompleteTask(this));
      }
    } else {
      if (CommonUtils.ensureNetwork(fragment.activity) && !fragment.loading) {
        fragment.channel.refresh();
        StatisticsManager.getInstance()
            .onEventWithPrefix(fragment.channel.getAlias(), StatisticsManager.EventName.CONTENT_PULLREFRESH);
      } else {
        fragment.handler.post(new RefreshSkippedCompleteTask(this));
      }
    }
  }
}
