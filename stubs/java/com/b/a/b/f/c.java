// Stand-in for the image loader's SimpleImageLoadingListener (com.b.a.b.f.c): does nothing unless overridden; the failed and complete callbacks also reach onLoadingFailed/onLoadingComplete.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

public class c implements a {

    @Override
    public void a() {
    }

    @Override
    public void a(String uri, View view, com.b.a.b.a.b reason) {
        onLoadingFailed(uri, view, reason);
    }

    @Override
    public void a(String uri, View view, Bitmap bitmap, File file) {
        onLoadingComplete(uri, view, bitmap, file);
    }

    @Override
    public void b() {
    }

    public void onLoadingFailed(String uri, View view, com.b.a.b.a.b reason) {
    }

    public void onLoadingComplete(String uri, View view, Bitmap bitmap, File file) {
    }
}
