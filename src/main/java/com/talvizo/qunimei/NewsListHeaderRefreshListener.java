/*
 * When the list's last item becomes visible, it posts a NewsListLoadMoreTask to the fragment's
 * handler instead of acting inside the callback.
 */
package com.talvizo.qunimei;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class NewsListHeaderRefreshListener implements PullToRefreshBase.OnLastItemVisibleListener {
  final NewsListFragment fragment;

  NewsListHeaderRefreshListener(NewsListFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public final void onLastItemVisible() {
    fragment.handler.post(new NewsListLoadMoreTask(this));
  }
}
