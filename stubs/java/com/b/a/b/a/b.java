// Stand-in for the image loader's FailReason (com.b.a.b.a.b): carries the file the disk cache holds for the failed URI.
package com.b.a.b.a;

import java.io.File;

public class b {
    private final File file;

    public b(File file) {
        this.file = file;
    }

    /** The disk-cache file of the failed URI, or null when none is cached. */
    public File a() {
        return file;
    }
}
