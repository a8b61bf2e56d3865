/*
 * Finishes the favorites activity whenever its back view is clicked.
 */
package com.talvizo.qunimei;

import android.view.View;

final class NewsFavoriteBackListener implements
        View.OnClickListener {

    final NewsFavoriteActivity activity;

    NewsFavoriteBackListener(NewsFavoriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
