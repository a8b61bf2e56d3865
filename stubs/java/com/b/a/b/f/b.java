// Stand-in for the image loader's ImageLoadingProgressListener (com.b.a.b.f.b): bytes loaded of total.
package com.b.a.b.f;

public interface b {
    void a(int current, int total);
}
