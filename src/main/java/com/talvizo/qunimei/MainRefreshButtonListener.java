/*
 * Click handler for the main activity's refresh button. It refreshes the current page through the
 * activity, then logs a refresh-button statistics event.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.core.assist.StatisticsManager;

final class MainRefreshButtonListener implements View.OnClickListener {
  final NewsMainActivity activity;

  MainRefreshButtonListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(View view) {
    NewsMainActivity.refreshCurrentPage(activity);
    StatisticsManager.getInstance().onEvent(StatisticsManager.EventName.REFRESH_BUTTON);
  }
}
