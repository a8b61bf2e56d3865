package com.talvizo.qunimei;

import uk.co.senab.photoview.d;

final class NewsImageViewTapListener implements
        d.e {

    final NewsImageViewActivity.ImagePagerAdapter2 host;
    final NewsImageViewActivity.ImageHolder listener;

    NewsImageViewTapListener(NewsImageViewActivity.ImagePagerAdapter2 host, NewsImageViewActivity.ImageHolder listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void a() {
        // A tap retries an unloaded image. On a loaded image it closes the viewer.
        if (!listener.isLoaded()) {
            host.activity.showImage(listener, false);
        } else {
            host.activity.finish();
        }
    }
}
