/*
 * Implements a supertooltips callback whose single method clears the main activity's active
 * tooltip through clearActiveTooltip.
 */
package com.talvizo.qunimei;

import com.nhaarman.supertooltips.c;

final class MainTooltipDismissListener implements c.c_2 {
  final NewsMainActivity activity;

  MainTooltipDismissListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void a() {
    NewsMainActivity.clearActiveTooltip(activity);
  }
}
