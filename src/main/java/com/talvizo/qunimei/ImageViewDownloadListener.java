/*
 * On click, asks the image viewer to save the image now on screen, then logs a download statistics
 * event.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.core.assist.StatisticsManager;

final class ImageViewDownloadListener implements View.OnClickListener {

    final NewsImageViewActivity activity;

    ImageViewDownloadListener(NewsImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.saveCurrentImage();
        StatisticsManager.getInstance().onEvent(
                StatisticsManager.EventName.IMAGE_DOWNLOAD);
    }
}
