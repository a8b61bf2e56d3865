// Stand-in for the image loader (com.b.a.b.d_2): hands display, load and cache clearing on to universal-image-loader; listeners get the image's disk-cache file.
package com.b.a.b;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.io.File;

public final class d_2 {
    private static final d_2 INSTANCE = new d_2();

    private d_2() {
    }

    public static d_2 a() {
        return INSTANCE;
    }

    public void a(e_2 configuration) {
        ImageLoader.getInstance().init(configuration.real);
    }

    public void a(String uri, ImageView view, c_2 options, com.b.a.b.f.a listener) {
        ImageLoader.getInstance().displayImage(uri, view, options.real, wrap(listener));
    }

    public void a(String uri, ImageView view, c_2 options, com.b.a.b.f.a listener,
                  final com.b.a.b.f.b progress) {
        ImageLoader.getInstance().displayImage(uri, view, options.real, wrap(listener),
                progress == null ? null : new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String uri, View view, int current, int total) {
                        progress.a(current, total);
                    }
                });
    }

    public void a(String uri, com.b.a.b.f.a listener) {
        ImageLoader.getInstance().loadImage(uri, wrap(listener));
    }

    public void a(String uri, c_2 options, com.b.a.b.f.a listener) {
        ImageLoader.getInstance().loadImage(uri, options.real, wrap(listener));
    }

    /** Clears the memory and the disk cache. */
    public void b() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    private static File cachedFile(String uri) {
        File file = ImageLoader.getInstance().getDiskCache().get(uri);
        return file != null && file.exists() ? file : null;
    }

    private static ImageLoadingListener wrap(final com.b.a.b.f.a l) {
        if (l == null) {
            return null;
        }
        return new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String uri, View view) {
                l.a();
            }

            @Override
            public void onLoadingFailed(String uri, View view, FailReason reason) {
                // Listeners get only the URI's disk-cache file, or null; the library's FailReason
                // carries the fail type and cause, which are not passed on here.
                l.a(uri, view, new com.b.a.b.a.b(cachedFile(uri)));
            }

            @Override
            public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
                l.a(uri, view, bitmap, cachedFile(uri));
            }

            @Override
            public void onLoadingCancelled(String uri, View view) {
                l.b();
            }
        };
    }
}
