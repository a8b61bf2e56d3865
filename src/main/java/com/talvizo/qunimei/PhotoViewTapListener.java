/*
 * Handles a tap on a photo page. An unloaded photo triggers another load of that page through the
 * activity, while a loaded one asks the activity to show its chrome.
 */
package com.talvizo.qunimei;

import uk.co.senab.photoview.d;

final class PhotoViewTapListener implements
        d.e {

    final ImageViewActivity.PhotoPagerAdapter host;
    final ImageViewActivity.PhotoHolder holder;

    PhotoViewTapListener(ImageViewActivity.PhotoPagerAdapter host, ImageViewActivity.PhotoHolder holder) {
        this.host = host;
        this.holder = holder;
    }

    @Override
    public final void a() {
        if (!holder.isLoaded()) {
            ImageViewActivity.loadImages(host.activity, holder, false);
        } else {
            host.activity.showChrome();
        }
    }
}
