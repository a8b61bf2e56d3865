/*
 * Click handler that finishes the image viewer activity, whichever view it is attached to.
 */
package com.talvizo.qunimei;

import android.view.View;

final class ImageViewCloseClickListener implements View.OnClickListener {
    final ImageViewActivity activity;

    ImageViewCloseClickListener(ImageViewActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
