/*
 * Click handler that does nothing; registering it makes the ScoreImageView clickable, which lets
 * onTouchEvent receive ACTION_UP.
 */
package com.talvizo.qunimei.view;

import android.view.View;

final class ScoreImageClickListener implements View.OnClickListener {
    final ScoreImageView scoreImageView;
    ScoreImageClickListener(final ScoreImageView scoreImageView) {
        this.scoreImageView = scoreImageView;
    }

    @Override
    public final void onClick(final View v) {
    }
}
