/*
 * Calls the offline activity's dismissRefreshTips when run, and holds a reference to the activity
 * until then.
 */
package com.talvizo.qunimei;

/**
 * Runnable so dismissing refresh tips can be posted to a handler.
 */
final class OfflineTipsDismissTask implements Runnable {
  final OfflineActivity activity;

  OfflineTipsDismissTask(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void run() {
    activity.dismissRefreshTips();
  }
}
