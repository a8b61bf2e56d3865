// Stand-in for the image loader's BaseImageDownloader (com.b.a.b.d.a): universal-image-loader's downloader whose network fetch runs through a_().
package com.b.a.b.d;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

public class a extends BaseImageDownloader {

    public a(Context context) {
        super(context);
    }

    /** Opens the network stream of an http(s) URI; subclasses override it. */
    protected InputStream a_(String uri, Object extra) throws IOException {
        return super.getStreamFromNetwork(uri, extra);
    }

    @Override
    protected InputStream getStreamFromNetwork(String uri, Object extra) throws IOException {
        return a_(uri, extra);
    }
}
