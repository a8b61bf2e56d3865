// Stand-in for the image loader's DisplayImageOptions (com.b.a.b.c_2) and its builder: builds universal-image-loader's options.
package com.b.a.b;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public final class c_2 {
    final DisplayImageOptions real;

    c_2(DisplayImageOptions real) {
        this.real = real;
    }

    public static class a {
        private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

        /** Keeps loaded images in the memory cache. */
        public a a() {
            builder.cacheInMemory(true);
            return this;
        }

        /** Keeps loaded images in the disk cache. */
        public a b() {
            builder.cacheOnDisk(true);
            return this;
        }

        /** Drawable shown while loading. */
        public a a(int resId) {
            builder.showImageOnLoading(resId);
            return this;
        }

        /** Drawable shown when loading fails. */
        public a b(int resId) {
            builder.showImageOnFail(resId);
            return this;
        }

        public a a(com.nostra13.universalimageloader.core.assist.ImageScaleType scaleType) {
            builder.imageScaleType(scaleType);
            return this;
        }

        /** Extra handed to the downloader with each request. */
        public a a(Object extra) {
            builder.extraForDownloader(extra);
            return this;
        }

        public c_2 c() {
            return new c_2(builder.build());
        }
    }
}
