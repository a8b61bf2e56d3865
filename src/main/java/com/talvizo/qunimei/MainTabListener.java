package com.talvizo.qunimei;

import com.talvizo.qunimei.util.CacheManager;

final class MainTabListener implements SettingMenuHandler.MenuListener {
  final NewsMainActivity activity;

  MainTabListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onMenuOpened() {
    // The refreshing flag keeps cache-size calculation from restarting; nothing here clears it.
    if (!activity.refreshing ) {
      activity.refreshing = true;
      CacheManager.startCalcCacheSize();
    }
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
