/*
 * Tracks the reading position in the offline list. It saves the index before the first visible row
 * and reports to the tip indicator how far that row has scrolled.
 */
package com.talvizo.qunimei;

import android.view.View;
import android.widget.AbsListView;

final class OfflineScrollListener implements AbsListView.OnScrollListener {
  final OfflineActivity activity;

  OfflineScrollListener(OfflineActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onScrollStateChanged(AbsListView view, int scrollState) {
  }

  @Override
  public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // At row 0 nothing is recorded; with firstVisibleItem 3, the saved position becomes 2 and a
    // row top of -40 is passed as 40.
    if (firstVisibleItem > 0) {
      View v = OfflineActivity.getViewAtPosition(firstVisibleItem, view);
      int top = v.getTop();
      activity.lastVisiblePosition = firstVisibleItem - 1;
      activity.tipIndicator.updatePosition(activity.lastVisiblePosition, -top, v.getHeight());
    }
  }
}
