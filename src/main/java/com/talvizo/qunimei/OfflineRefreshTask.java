package com.talvizo.qunimei;

/**
 * Runnable so dismissing refresh tips can be posted to a handler.
 */
final class OfflineRefreshTask implements Runnable {
  final OfflineActivity activity;

  OfflineRefreshTask(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.dismissRefreshTips();
  }
}
