/*
 * Handles a successful photo load by marking the holder as loaded. For a ScoreImageView target, it
 * also shows the photo's score, fits the image to center and enables the info panel's left
 * control. A failure only clears the loaded flag.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.view.ScoreImageView;

import java.io.File;

final class ScoreImageLoadListener extends ImageLoader.ImageLoadAdapter {

    final ImageViewActivity activity;
    final ImageViewActivity.PhotoHolder holder;

    ScoreImageLoadListener(ImageViewActivity activity, ImageViewActivity.PhotoHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public final void a(String imageUri,
            View view, Bitmap loadedImage, File file) {
        holder.setLoaded(true);
        // For any other view, only the flag changes and the left control is left as it was.
        if (view instanceof ScoreImageView) {
            ScoreImageView photoView = ((ScoreImageView) view);
            photoView.setScore(holder.getPhoto().getScore());
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            activity.infoPanel.setLeftEnabled(true);
        }
    }

    @Override
    public final void a(String imageUri, View view, b failReason) {
        holder.setLoaded(false);
    }
}
