/*
 * Retry click handler that dismisses the refresh tips first and then asks the offline activity to
 * refresh its channel.
 */
package com.talvizo.qunimei;

import android.view.View;

final class OfflineRetryClickListener implements View.OnClickListener {
  final OfflineActivity activity;

  OfflineRetryClickListener(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.dismissRefreshTips();
    activity.refreshChannel();
  }
}
