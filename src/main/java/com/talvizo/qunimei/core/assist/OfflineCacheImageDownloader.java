/*
 * Opens image streams by first checking for a copy in the offline cache on mounted external
 * storage. Only on a miss does it fall through to the inherited a_. When the extra argument is an
 * ImageConfig with blockNetwork set, that fallback is replaced by an IOException, so the image can
 * come only from the cache.
 */
package com.talvizo.qunimei.core.assist;

import android.content.Context;

import com.talvizo.qunimei.data.OfflineChannel;
import com.talvizo.qunimei.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public final class OfflineCacheImageDownloader extends com.b.a.b.d.a {

    public OfflineCacheImageDownloader(Context context) {
        super(context);
    }

    /**
     * The cache is always checked before any other source, even when blockNetwork is false.
     */
    @Override
    protected final InputStream a_(String imageUri, Object extra)
            throws IOException {
        InputStream stream = getOfflineCacheStream(imageUri);
        if (stream == null) {
            if (extra != null &&
                    extra instanceof ImageLoader.ImageConfig) {
                // A cache miss with blockNetwork set fails here instead of reaching super.a_.
                if (((ImageLoader.ImageConfig) extra).blockNetwork)
                    throw new IOException();
            }
            stream = super.a_(imageUri, extra);
        }
        return stream;
    }

    /**
     * Returns null when storage is not mounted, the URI maps to no cache path, the file does not
     * exist, or opening it fails. A stream that is returned belongs to the caller, who must close
     * it.
     */
    private static InputStream getOfflineCacheStream(String imageUri) {
        InputStream inputStream = null;
        if (CommonUtils.isExternalStorageMounted()) {
            String filePath = OfflineChannel.getImagePathInOfflineCache(imageUri);
            if (filePath != null) {
                File offlineFile = new File(filePath);
                if (offlineFile.exists()) {
                    try {
                        inputStream = new FileInputStream(offlineFile);
                    } catch (FileNotFoundException e) {
                        // should not happen;
                        e.printStackTrace();
                    }
                }
            }
        }
        return inputStream;
    }
}
