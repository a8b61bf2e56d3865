/*
 * Runnable posted by NewsListRefreshListener when the channel is already refreshing or loading
 * more; it calls the fragment's completeRefresh.
 */
package com.talvizo.qunimei;

final class BusyRefreshCompleteTask implements Runnable {
  final NewsListRefreshListener listener;

  BusyRefreshCompleteTask(NewsListRefreshListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.fragment.completeRefresh();
  }
}
