/*
 * Keeps the news image viewer's page counter current by calling its update on every page
 * selection. The drag and scroll-state callbacks are empty.
 */
package com.talvizo.qunimei;

import android.support.v4.view.ViewPager;

final class ImageViewPageChangeListener2 implements
        ViewPager.OnPageChangeListener {

    final NewsImageViewActivity activity;

    ImageViewPageChangeListener2(NewsImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {}

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public final void onPageSelected(int position) {
        activity.updateCounter();
    }
}
