/*
 * Runnable posted when a pull refresh is skipped for lack of network or during a fragment load; it
 * calls the fragment's completeRefresh.
 */
package com.talvizo.qunimei;

final class RefreshSkippedCompleteTask implements Runnable {
  final NewsListRefreshListener listener;

  RefreshSkippedCompleteTask(NewsListRefreshListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    listener.fragment.completeRefresh();
  }
}
