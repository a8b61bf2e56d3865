package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.core.assist.StatisticsManager;

final class ImageDownloadClickListener implements View.OnClickListener {
    final ImageViewActivity activity;

    ImageDownloadClickListener(ImageViewActivity a) {
        activity = a;
    }

    @Override
    public final void onClick(final View v) {
        // The event is logged on every tap, after downloadCurrentImage returns, whatever it did.
        ImageViewActivity.downloadCurrentImage(activity);
        StatisticsManager.getInstance().onEvent(
                StatisticsManager.EventName.IMAGE_DOWNLOAD);
    }
}
