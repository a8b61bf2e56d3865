/*
 * Runnable posted once the last news item is visible. After a null check and three state checks on
 * the pull-to-refresh list, it switches the list to PULL_FROM_END mode between two other calls.
 */
package com.talvizo.qunimei;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class NewsListLoadMoreTask implements Runnable {
  final NewsListHeaderRefreshListener listener;

  NewsListLoadMoreTask(NewsListHeaderRefreshListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    // The task runs later than it was posted, so a null list view skips all work.
    if (listener.fragment.listView != null) {
      if (listener.fragment.listView.C()) {
        if (!listener.fragment.listView.p()) {
          if (listener.fragment.listView.q()) {
            listener.fragment.listView.r();
            listener.fragment.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            listener.fragment.listView.t();
          }
        }
      }
    }
  }
}
