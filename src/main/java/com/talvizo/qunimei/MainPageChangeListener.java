/*
 * Reacts to page changes in the main activity's pager by switching sidebar touch handling and then
 * selecting the matching channel; scroll callbacks are ignored.
 */
package com.talvizo.qunimei;

import android.support.v4.view.ViewPager;

final class MainPageChangeListener implements ViewPager.OnPageChangeListener {
  final NewsMainActivity activity;

  MainPageChangeListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
  }

  @Override
  public final void onPageScrollStateChanged(int state) {
  }

  @Override
  public final void onPageSelected(int position) {
    // Touch is enabled only on page 0 or while the sidebar menu is open; for example, selecting
    // page 2 with the menu closed disables it.
    if (position == 0 || activity.sidebar.isMenuOpen()) {
      activity.sidebar.setTouchEnabled(true);
    } else {
      activity.sidebar.setTouchEnabled(false);
    }
    activity.selectChannel(position);
  }
}
