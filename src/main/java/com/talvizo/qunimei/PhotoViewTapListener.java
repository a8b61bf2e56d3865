package com.talvizo.qunimei;

import uk.co.senab.photoview.d;

final class PhotoViewTapListener implements
        d.e {

    final ImageViewActivity.PhotoPagerAdapter host;
    final ImageViewActivity.PhotoHolder listener;

    PhotoViewTapListener(ImageViewActivity.PhotoPagerAdapter host, ImageViewActivity.PhotoHolder listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void a() {
        // Tapping an image that failed or hasn't loaded retries it. Otherwise the tap shows the
        // chrome.
        if (!listener.isLoaded()) {
            ImageViewActivity.loadImages(host.activity, listener, false);
        } else {
            host.activity.showChrome();
        }
    }
}
