package com.talvizo.qunimei;

import android.support.v4.view.ViewPager;

final class ImageViewPageChangeListener2 implements
        ViewPager.OnPageChangeListener {

    final NewsImageViewActivity activity;

    ImageViewPageChangeListener2(NewsImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onPageScrollStateChanged(int arg0) {}

    @Override
    public final void onPageScrolled(int arg0, float arg1, int arg2) {}

    /**
     * Only selection matters: the counter is updated on each page change, and scroll callbacks are
     * ignored.
     */
    @Override
    public final void onPageSelected(int arg0) {
        activity.updateCounter();
    }
}
