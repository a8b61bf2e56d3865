/*
 * Handles a pull-to-refresh gesture on the album grid. When the network check passes and the
 * fragment's channel is idle, it starts a channel refresh and logs a pull-refresh statistics event
 * under the channel alias; otherwise it posts a runnable to the fragment's handler.
 */
package com.talvizo.qunimei;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.util.CommonUtils;

final class AlbumRefreshListener implements PullToRefreshBase.OnRefreshListener<StaggeredGridView> {
  final AlbumGridFragment fragment;

  AlbumRefreshListener(AlbumGridFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onRefresh(PullToRefreshBase<StaggeredGridView> refreshView) {
    if (CommonUtils.ensureNetwork(fragment.activity)) {
      if (!fragment.channel.isRefreshing() && !fragment.channel.isLoadingMore() && !fragment.loading) {
        fragment.channel.refresh();
        StatisticsManager.getInstance()
            .onEventWithPrefix(fragment.channel.getAlias(), StatisticsManager.EventName.CONTENT_PULLREFRESH);
        return;
      }
    }

    // Reached when the network check fails, or when a refresh, load-more or fragment load is
    // already running; the runnable is posted to the handler rather than run inline.
    fragment.handler.post(new AlbumRefreshRunnable(this));
  }
}
