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
        private ImageScaleType displayer;
        private Object extraData;

        public DisplayOptions() {
            this(-1, -1, null, null);
        }

        public DisplayOptions(int stub, int error, Object param) {
            this(stub, error, null, param);
        }

        public DisplayOptions(int stub, int error,
                              ImageScaleType d, Object param) {
            this.stubResId = stub > 0 ? stub : -1;
            this.errorResId = error > 0 ? error : -1;
            this.displayer = d;
            this.extraData = param;
        }
    }

    /**
     * Only fields that are actually set are applied to the builder. Passing null for o throws.
     */
    private static c_2 getDisplayOptions(DisplayOptions o) {
        c_2.a b = new c_2.a().a().b();
        if (o.stubResId > 0)
            b.a(o.stubResId);
        if (o.errorResId > 0)
            b.b(o.errorResId);
        if (o.displayer != null)
            b.a(o.displayer);
        if (o.extraData != null)
            b.a(o.extraData);
        return b.c();
    }

    public static void displayImage(String uri, ImageView imageView,
                                    DisplayOptions o, com.b.a.b.f.a l) {
        d_2.a().a(uri, imageView, getDisplayOptions(o), l);
    }

    public static void displayImage(String uri, ImageView imageView,
                                    DisplayOptions o, com.b.a.b.f.a l,
                                    com.b.a.b.f.b pl) {
        d_2.a().a(uri, imageView, getDisplayOptions(o), l, pl);
    }

    public static class ImageLoadAdapter extends com.b.a.b.f.c {

    }

    public static void loadImage(String uri, ImageLoadAdapter l) {
        d_2.a().a(uri, l);
    }

    public static void loadImage(String uri, DisplayOptions o, ImageLoadAdapter l) {
        d_2.a().a(uri, getDisplayOptions(o), l);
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
