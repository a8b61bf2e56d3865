/*
 * Runnable posted when a load-more pull finds no offline content to continue from; it calls
 * OfflineActivity.prepareLoadMore.
 */
package com.talvizo.qunimei;

final class OfflineEmptyCompleteTask implements Runnable {
  final OfflineRefreshListener listener;

  OfflineEmptyCompleteTask(OfflineRefreshListener listener) {
    this.listener = listener;
  }

  @Override
  public final void run() {
    OfflineActivity.prepareLoadMore(listener.activity);
  }
}
