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
    public final void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Syncs the pager to the selected position. That page's fragment is then notified only if
        // the adapter returns one.
        activity.viewPager.setCurrentItem(position);
        NewsFragment consumedHotKeyword = activity.pagerAdapter.getCachedFragment(position);
        if (consumedHotKeyword != null) {
            consumedHotKeyword.onFragmentHide();
        }
    }
}
