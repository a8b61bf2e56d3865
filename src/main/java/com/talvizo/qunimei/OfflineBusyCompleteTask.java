/*
 * Runnable posted when a pull arrives while the offline channel is still loading more; it calls
 * OfflineActivity.prepareLoadMore.
 */
package com.talvizo.qunimei;

final class OfflineBusyCompleteTask implements Runnable {
  final OfflineRefreshListener listener;

  OfflineBusyCompleteTask(OfflineRefreshListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    OfflineActivity.prepareLoadMore(listener.activity);
  }
}
