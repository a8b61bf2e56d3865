/*
 * Tab callback for the main activity's indicator. It asks the pager adapter for the fragment
 * already cached at the given position and tells that fragment to refresh.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.view.NewsFragment;
import com.viewpagerindicator.TabImagePageIndicator;

final class MainTabSelectListener implements TabImagePageIndicator.a {
  final NewsMainActivity activity;

  MainTabSelectListener(NewsMainActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void a(int position) {
    NewsFragment fragment = activity.pagerAdapter.getCachedFragment(position);
    // A tab with no cached fragment yet is ignored.
    if (fragment != null) {
      fragment.onFragmentRefresh();
    }
  }
}
