package com.talvizo.qunimei;

import com.talvizo.qunimei.view.ScoreImageView;

final class ScoreImageViewListener implements
        ScoreImageView.OnScoreClickListener {

    final ImageViewActivity.PhotoPagerAdapter host;
    final ImageViewActivity.PhotoHolder listener;

    ScoreImageViewListener(ImageViewActivity.PhotoPagerAdapter host, ImageViewActivity.PhotoHolder listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override
    public final void onScoreClick() {
        // An unloaded photo is retried on click. A loaded one re-applies its current score and
        // then switches to the fullscreen view.
        if (!listener.isLoaded()) {
            ImageViewActivity.loadImages(host.activity, listener, false);
        } else {
            listener.bindScore();
            ImageViewActivity.enterFullscreen(host.activity);
        }
    }
}
