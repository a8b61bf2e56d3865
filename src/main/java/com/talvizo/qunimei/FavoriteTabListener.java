/*
 * Refreshes the favorites page at the index passed to the tab callback. If that page's fragment is
 * not cached, the call does nothing.
 */
package com.talvizo.qunimei;

import com.talvizo.qunimei.view.NewsFragment;
import com.viewpagerindicator.TabImagePageIndicator;

final class FavoriteTabListener implements TabImagePageIndicator.a {

    final NewsFavoriteActivity activity;

    FavoriteTabListener(NewsFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(int position) {
        NewsFragment fragment = activity.pagerAdapter.getCachedFragment(position);
        if (fragment != null) {
            fragment.onFragmentRefresh();
        }
    }
}
