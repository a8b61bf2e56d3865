/*
 * Handles the settings menu opening and closing. Opening starts a one-time cache-size calculation
 * and turns sidebar touch on. Closing turns sidebar touch off unless the pager is on the first
 * page.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.util.CacheManager;

final class MainMenuListener implements SettingMenuHandler.MenuListener {
  final NewsMainActivity activity;

  MainMenuListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onMenuOpened() {
    // The calculatingCacheSize flag keeps cache-size calculation from restarting; nothing here clears it.
    if (!activity.calculatingCacheSize ) {
      activity.calculatingCacheSize = true;
      CacheManager.startCalcCacheSize();
    }
    // Touch is enabled on every open, whatever page the pager is showing.
    activity.sidebar.setTouchEnabled(true);
  }

  @Override
  public final void onMenuClosed() {
    // After the menu closes, sidebar touch stays on only for the first page.
    if (activity.contentPager.getCurrentItem() != 0) {
      activity.sidebar.setTouchEnabled(false);
    }
  }
}
