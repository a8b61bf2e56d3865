/*
 * Closes the image viewer by finishing the activity directly whenever its back view is clicked.
 */
package com.talvizo.qunimei;

import android.view.View;

final class ImageViewBackListener implements View.OnClickListener {

    final NewsImageViewActivity activity;

    ImageViewBackListener(NewsImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        activity.finish();
    }
}
