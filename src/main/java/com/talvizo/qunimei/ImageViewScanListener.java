/*
 * A media scanner client for the image viewer whose connect and scan-complete callbacks both do
 * nothing, so a scan has no follow-up.
 */
package com.talvizo.qunimei;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ImageViewScanListener implements
        MediaScannerConnection.MediaScannerConnectionClient {

    final ImageViewActivity activity;

    ImageViewScanListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMediaScannerConnected() {}

    @Override
    public final void onScanCompleted(String path, final Uri uri) {}
}
