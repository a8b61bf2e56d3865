/*
 * Runs on the owner's handler after an image load and shares with the cached file only when the
 * bitmap passes a size check; the bitmap itself is used only for that check.
 */
package com.talvizo.qunimei.view;

import android.graphics.Bitmap;

import java.io.File;

final class ShareWithImageTask implements Runnable {
    final Bitmap bitmap;
    final File file;
    final ShareImageLoadListener parent;

    ShareWithImageTask(ShareImageLoadListener shareImageLoadListener, Bitmap loadedImage, File bitmapFile) {
        parent = shareImageLoadListener;
        bitmap = loadedImage;
        file = bitmapFile;
    }

    @Override
    public final void run() {
        // Attach the image only if it is larger than 100x100
        if (bitmap != null && bitmap.getWidth() > 100 && bitmap.getHeight() > 100) {
            // The check is strictly greater on both sides: a 101x101 bitmap attaches the file,
            // while a 100x500 bitmap or a null bitmap shares without it.
            parent.owner.shareWithImage(file);
        } else {
            parent.owner.shareWithImage(null);
        }
    }
}
