// Stand-in for the image loader's ImageLoadingListener (com.b.a.b.f.a): started, failed, complete (with the disk-cache file) and cancelled.
package com.b.a.b.f;

import android.graphics.Bitmap;
import android.view.View;

import java.io.File;

public interface a {
    /** Loading started. */
    void a();

    /** Loading failed. */
    void a(String uri, View view, com.b.a.b.a.b reason);

    /** Loading complete; file is the image's disk-cache file, or null. */
    void a(String uri, View view, Bitmap bitmap, File file);

    /** Loading cancelled. */
    void b();
}
