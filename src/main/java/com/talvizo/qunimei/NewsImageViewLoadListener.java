/*
 * Records the load result for one page of the news image viewer. Success marks the page's holder
 * as loaded and makes a PhotoView target fit-center. Failure clears the flag, which the tap
 * listener uses to choose between retrying the image and closing the viewer.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.talvizo.qunimei.core.assist.ImageLoader;

import java.io.File;

import uk.co.senab.photoview.PhotoView;

final class NewsImageViewLoadListener extends ImageLoader.ImageLoadAdapter {

    final NewsImageViewActivity activity;
    final NewsImageViewActivity.ImageHolder holder;

    NewsImageViewLoadListener(NewsImageViewActivity activity, NewsImageViewActivity.ImageHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void a(String imageUri, View view,
                                        Bitmap loadedImage, File file) {
        holder.setLoaded(true);
        // Other view types keep their scale type; only the loaded flag is updated.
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
