/*
 * Runnable that captures the main activity's active tooltip when it is built and, when run, acts
 * on it only if it is still the active one.
 */
package com.talvizo.qunimei;

import com.nhaarman.supertooltips.ToolTipView;

final class TooltipDismissTask implements Runnable {
  final NewsMainActivity activity;

  private ToolTipView tooltip;

  TooltipDismissTask(NewsMainActivity activity) {
    this.activity = activity;
    tooltip = activity.activeTooltip;
  }

  @Override
  public final void run() {
    // A tooltip replaced or cleared since construction is left alone, and nulling the field turns
    // a second run into a no-op.
    if (tooltip == activity.activeTooltip && tooltip != null) {
      tooltip.a();
      NewsMainActivity.clearActiveTooltip(activity);
      tooltip = null;
    }
  }
}
