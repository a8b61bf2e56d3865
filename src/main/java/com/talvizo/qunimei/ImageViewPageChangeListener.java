/*
 * Keeps the image viewer in step with its pager: the counter updates on each page selection, and
 * neighbouring albums load once scrolling comes to rest.
 */
package com.talvizo.qunimei;

import android.support.v4.view.ViewPager;

final class ImageViewPageChangeListener implements ViewPager.OnPageChangeListener {
    final ImageViewActivity activity;

    ImageViewPageChangeListener(ImageViewActivity a) {
        activity = a;
    }

    @Override
    public final void onPageScrollStateChanged(final int state) {
        // Neighbours load only once the pager settles, not
        // during drags.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            activity.loadAdjacentAlbums();
        }
    }

    @Override
    public final void onPageScrolled(final int pos, final float offset,
            final int pixels) {
    }

    @Override
    public final void onPageSelected(final int pos) {
        // onPageSelected can fire before scrolling settles, so the counter may update before the
        // neighbouring albums load.
        activity.updateCounter();
    }
}
