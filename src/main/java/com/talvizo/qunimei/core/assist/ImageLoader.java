/*
 * Offers the image library through static calls. init builds the configuration once, using the
 * offline-aware downloader and the cache limit. getDisplayOptions turns a DisplayOptions into the
 * library's option object on every display or load. The display, load and clear calls all forward
 * to d_2.a().
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;
import android.widget.ImageView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.b.a.b.e_2;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.util.CacheManager;

public final class ImageLoader {

    /**
     * Created eagerly; all public entry points are static anyway.
     */
    private static ImageLoader instance = new ImageLoader();

    public static ImageLoader getInstance() {
        return instance;
    }

    private ImageLoader() {
    }

    /**
     * Must run once before any display or load call.
     */
    public static void init(Context context) {
        // This downloader is the part that honours ImageConfig.blockNetwork, so it is set before
        // the configuration is built.
        OfflineCacheImageDownloader downloader
                = new OfflineCacheImageDownloader(context);
        e_2.a builder
                = new e_2.a(context)
                .a(downloader);
        int memoryLimit
                = (int) CacheManager.getCacheLimit();
        // A zero or negative limit leaves the builder's own default in place.
        if (memoryLimit > 0)
            builder.a(memoryLimit);
        e_2 configuration
                = builder.a();
        //Initialize ImageLoader with configuration.
        d_2.a().a(configuration);
    }

    /**
     * Stub and error ids of zero or below are stored as -1, meaning "not set". For example, stub 0
     * gives -1.
     */
    public static final class DisplayOptions {
        private int stubResId;
        private int errorResId;
        /**
         * null leaves the scale type unset in the builder.
         */
        private ImageScaleType scaleType;
        /**
         * Handed to the builder unchanged when non-null; ImageConfig is the object passed here.
         */
        private Object extraData;

        public DisplayOptions() {
            // No stub, no error image, no scale type and no extra data.
            this(-1, -1, null, null);
        }

        public DisplayOptions(int stub, int error, Object extraData) {
            this(stub, error, null, extraData);
        }

        public DisplayOptions(int stub, int error,
                              ImageScaleType scaleType, Object extraData) {
            this.stubResId = stub > 0 ? stub : -1;
            this.errorResId = error > 0 ? error : -1;
            this.scaleType = scaleType;
            this.extraData = extraData;
        }
    }

    /**
     * Only fields that are actually set are applied to the builder. Passing null for options throws.
     */
    private static c_2 getDisplayOptions(DisplayOptions options) {
        // The two calls after construction apply to every option set, whatever the DisplayOptions
        // holds.
        c_2.a builder = new c_2.a().a().b();
        if (options.stubResId > 0)
            builder.a(options.stubResId);
        if (options.errorResId > 0)
            builder.b(options.errorResId);
        if (options.scaleType != null)
            builder.a(options.scaleType);
        if (options.extraData != null)
            builder.a(options.extraData);
        return builder.c();
    }

    public static void displayImage(String uri, ImageView imageView,
                                    DisplayOptions options, com.b.a.b.f.a listener) {
        // A new option object is built on every call; the listener is passed through unchanged.
        d_2.a().a(uri, imageView, getDisplayOptions(options), listener);
    }

    public static void displayImage(String uri, ImageView imageView,
                                    DisplayOptions options, com.b.a.b.f.a listener,
                                    com.b.a.b.f.b progressListener) {
        d_2.a().a(uri, imageView, getDisplayOptions(options), listener, progressListener);
    }

    public static class ImageLoadAdapter extends com.b.a.b.f.c {

    }

    public static void loadImage(String uri, ImageLoadAdapter listener) {
        // With no options given, no stub, error image or ImageConfig applies to this load.
        d_2.a().a(uri, listener);
    }

    public static void loadImage(String uri, DisplayOptions options, ImageLoadAdapter listener) {
        d_2.a().a(uri, getDisplayOptions(options), listener);
    }

    public static void clearCache() {
        d_2.a().b();
    }

    /**
     * Passed as extra data. OfflineCacheImageDownloader checks it, and when blockNetwork is true
     * only the offline cache may serve the image.
     */
    public static final class ImageConfig {
        public boolean blockNetwork;

        public ImageConfig(boolean blocked) {
            blockNetwork = blocked;
        }
    }
}
