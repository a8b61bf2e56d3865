/*
 * Records the load result for one photo page. A successful load marks the page's holder as loaded
 * and switches a PhotoView target to fit-center scaling. A failure clears the flag, which the tap
 * listener reads to decide whether to retry the load.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.talvizo.qunimei.core.assist.ImageLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

final class ImageViewLoadListener extends ImageLoader.ImageLoadAdapter {

    final ImageViewActivity activity;
    final ImageViewActivity.PhotoHolder holder;

    ImageViewLoadListener(ImageViewActivity activity, ImageViewActivity.PhotoHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void a(String imageUri,
            View view, Bitmap loadedImage, File file) {
        holder.setLoaded(true);
        // Any view other than a PhotoView keeps its scale type; only the holder flag changes.
        if (view instanceof PhotoView) {
            PhotoView photoView = ((PhotoView) view);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    @Override
    public final void a(String imageUri,
            View view, b failReason) {
        holder.setLoaded(false);
    }
}
