/*
 * A media scanner client for the news image viewer whose connect and scan-complete callbacks are
 * both empty, so a finished scan triggers nothing.
 */
package com.talvizo.qunimei;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ImageViewScanListener2 implements
        MediaScannerConnection.MediaScannerConnectionClient {

    final NewsImageViewActivity activity;

    ImageViewScanListener2(NewsImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onMediaScannerConnected() {}

    @Override
    public final void onScanCompleted(String path, final Uri uri) {}
}
