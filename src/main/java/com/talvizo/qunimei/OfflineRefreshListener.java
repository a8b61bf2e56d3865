/*
 * Handles a pull on the offline list. While a load-more is running, it only posts a completion
 * task. In load-more cases it continues from the last article index, or posts a completion task
 * when there is no content. Any other pull starts nothing.
 */
package com.talvizo.qunimei;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class OfflineRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
  final OfflineActivity activity;

  OfflineRefreshListener(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onRefresh(PullToRefreshBase<ListView> refreshView) {
    // Only load-more status is checked here; refresh status is not.
    if (activity.offlineChannel.isLoadingMore()) {
      activity.handler.post(new OfflineBusyCompleteTask(this));
    } else if (refreshView.C() || refreshView.j() == PullToRefreshBase.Mode.PULL_FROM_END
        || activity.listView.g()) {
      // The idx of the oldest shown article is where loading continues from.
      if (activity.channelContent != null && activity.channelContent.getTotalCount() > 0) {
        activity.offlineChannel.loadMore(activity.channelContent.getLastArticleIndex());
      } else {
        activity.handler.post(new OfflineEmptyCompleteTask(this));
      }
    }
  }
}
