/*
 * Reacts to page changes in the favorites pager. Only page selection does any work; both scroll
 * callbacks are empty.
 */
package com.talvizo.qunimei;

import android.support.v4.view.ViewPager;

import com.talvizo.qunimei.view.NewsFragment;

final class FavoritePageChangeListener implements
        ViewPager.OnPageChangeListener {

    final NewsFavoriteActivity activity;

    FavoritePageChangeListener(NewsFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        activity.viewPager.setCurrentItem(position);
        // getCachedFragment can return null for a page whose fragment is not cached, and then the
        // hide call is skipped.
        NewsFragment fragment = activity.pagerAdapter.getCachedFragment(position);
        if (fragment != null) {
            fragment.onFragmentHide();
        }
    }
}
