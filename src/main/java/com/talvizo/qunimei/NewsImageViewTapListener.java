/*
 * Handles a tap in the news image viewer. A page whose image has not loaded is shown again to
 * retry it, while a tap on a loaded page closes the viewer.
 */
package com.talvizo.qunimei;

import uk.co.senab.photoview.d;

final class NewsImageViewTapListener implements
        d.e {

    final NewsImageViewActivity.ImagePagerAdapter2 host;
    final NewsImageViewActivity.ImageHolder holder;

    NewsImageViewTapListener(NewsImageViewActivity.ImagePagerAdapter2 host, NewsImageViewActivity.ImageHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public final void a() {
        if (!holder.isLoaded()) {
            host.activity.showImage(holder, false);
        } else {
            host.activity.finish();
        }
    }
}
