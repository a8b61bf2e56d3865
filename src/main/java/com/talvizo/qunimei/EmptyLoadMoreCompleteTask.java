/*
 * Runnable posted when a load-more pull finds no news content to continue from; it calls the
 * fragment's completeRefresh.
 */
package com.talvizo.qunimei;

final class EmptyLoadMoreCompleteTask implements Runnable {
  final NewsListRefreshListener listener;

  EmptyLoadMoreCompleteTask(NewsListRefreshListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.fragment.completeRefresh();
  }
}
