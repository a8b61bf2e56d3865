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
        // then refreshes the score display.
        if (!listener.isLoaded()) {
            host.activity.loadPhoto(listener, false);
        } else {
            int score = listener.getPhotoView().getScore();
            listener.getPhotoView().setScore(score);
            host.activity.refreshScores();
        }
    }
}
