/*
 * Receives the result of loading a share image and posts the follow-up to the owner's handler, so
 * shareWithImage runs on the thread that built the controller rather than inside the loader
 * callback. A failed load falls back to sharing without an image.
 */
package com.talvizo.qunimei.view;

import android.graphics.Bitmap;
import android.view.View;

import com.talvizo.qunimei.core.assist.ImageLoader;

import java.io.File;

final class ShareImageLoadListener extends ImageLoader.ImageLoadAdapter {
    final ActionBarController owner;

    ShareImageLoadListener(ActionBarController actionBarController) {
        owner = actionBarController;
    }

    @Override
    public final void onLoadingFailed(String imageUri, View view,
            com.b.a.b.a.b failReason) {
        owner.handler.post(
                new ShareWithoutImageTask(this));
    }

    @Override
    public final void onLoadingComplete(String imageUri, View view,
            Bitmap loadedImage, File bitmapFile) {
        owner.handler.post(
                new ShareWithImageTask(this, loadedImage, bitmapFile));
    }
}
