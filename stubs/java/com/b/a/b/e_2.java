// Stand-in for the image loader's ImageLoaderConfiguration (com.b.a.b.e_2) and its builder: builds universal-image-loader's configuration.
package com.b.a.b;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public final class e_2 {
    final ImageLoaderConfiguration real;

    e_2(ImageLoaderConfiguration real) {
        this.real = real;
    }

    public static class a {
        // Loads without options of their own also go through both caches, so their listeners get the cached file.
        private final ImageLoaderConfiguration.Builder builder;

        public a(Context context) {
            // Default options here cache in memory and on disk; the library's own defaults cache
            // in neither.
            builder = new ImageLoaderConfiguration.Builder(context)
                    .defaultDisplayImageOptions(new DisplayImageOptions.Builder()
                            .cacheInMemory(true).cacheOnDisk(true).build());
        }

        /** The downloader every load goes through. */
        public a a(com.b.a.b.d.a downloader) {
            builder.imageDownloader(downloader);
            return this;
        }

        /** Disk cache limit in bytes. */
        public a a(int bytes) {
            builder.diskCacheSize(bytes);
            return this;
        }

        public e_2 a() {
            return new e_2(builder.build());
        }
    }
}
