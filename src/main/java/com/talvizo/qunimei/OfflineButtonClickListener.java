/*
 * Click handler in the main activity that launches OfflineActivity with an explicit intent. It
 * then logs an offline-button statistics event once startActivity has returned.
 */
package com.talvizo.qunimei;

import android.content.Intent;
import android.view.View;

import com.talvizo.qunimei.core.assist.StatisticsManager;

final class OfflineButtonClickListener implements View.OnClickListener {
  final NewsMainActivity activity;

  OfflineButtonClickListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    Intent intent = new Intent(activity, OfflineActivity.class);
    activity.startActivity(intent);
    StatisticsManager.getInstance().onEvent(StatisticsManager.EventName.OFFLINE_BUTTON);
  }
}
