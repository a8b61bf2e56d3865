// Stand-in for Umeng Social's UMImage: the image of a share, from a URL, a local file or a drawable.
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private final String url;
    private final File file;
    private final int resId;

    public UMImage(Context context, String url) {
        this.url = url;
        this.file = null;
        this.resId = 0;
    }

    public UMImage(Context context, File file) {
        this.url = null;
        this.file = file;
        this.resId = 0;
    }

    public UMImage(Context context, int resId) {
        this.url = null;
        this.file = null;
        this.resId = resId;
    }
}
