package com.talvizo.qunimei;

import com.talvizo.qunimei.view.ScoreImageView;

final class ScoreImageViewListener implements
        ScoreImageView.OnScoreClickListener {

    final ImageViewActivity.PhotoPagerAdapter adapter;
    final ImageViewActivity.PhotoHolder holder;

    ScoreImageViewListener(ImageViewActivity.PhotoPagerAdapter adapter, ImageViewActivity.PhotoHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onScoreClick() {
        // An unloaded photo is retried on click. A loaded one re-applies its current score and
        // then switches to the fullscreen view.
        if (!holder.isLoaded()) {
            ImageViewActivity.loadImages(adapter.activity, holder, false);
        } else {
            holder.bindScore();
            ImageViewActivity.enterFullscreen(adapter.activity);
        }
    }
}
