/*
 * Load callbacks for images in the news grid. On failure, a NewsImageViewEx target has touch
 * blocking turned off. On success, the target is switched to center-crop scaling. The two
 * callbacks that take no arguments are empty.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class NewsImageLoadListener implements a
{

    final NewsGridAdapter adapter;

    NewsImageLoadListener(NewsGridAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void a() {

    }

    @Override
    public final void b() {

    }

    @Override
    public final void a(String url, View view, b result) {
        // Views of any other type are ignored by both callbacks.
        if (view instanceof NewsImageViewEx) {
            NewsImageViewEx imageview = (NewsImageViewEx) view;
            imageview.setTouchBlocked(false);
        }
    }

    @Override
    public final void a(String url, View view, Bitmap bitmap, File file) {
        if (view instanceof NewsImageViewEx) {
            NewsImageViewEx imageview = (NewsImageViewEx) view;
            imageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

}
