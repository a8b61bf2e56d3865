/*
 * Click handler that forwards to the offline activity's onBackPressed, so the button takes the
 * same path as the system Back key.
 */
package com.talvizo.qunimei;

import android.view.View;

final class OfflineBackClickListener implements View.OnClickListener {
  final OfflineActivity activity;

  OfflineBackClickListener(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    activity.onBackPressed();
  }
}
