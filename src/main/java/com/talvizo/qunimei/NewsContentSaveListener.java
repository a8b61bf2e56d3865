/*
 * Saves an image the loader has fetched. It copies the loader's cached file into a folder on
 * external storage named after the app, asks the activity's media scanner to index the copy, and
 * shows a toast that names the folder. A missing file, a copy error or a load failure each shows
 * the download-failed toast instead.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import com.b.a.b.a.b;
import com.talvizo.qunimei.core.assist.ImageLoader;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

final class NewsContentSaveListener extends ImageLoader.ImageLoadAdapter {

    final ImageViewActivity activity;

    NewsContentSaveListener(ImageViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void a(final String imageUri, View view, Bitmap loadedImage, File file) {
        // The do-while(false) block lets each failure break straight to the end without nesting
        // the remaining steps.
        do {
            if (file == null || !file.exists()) {
                ToastUtil.getInstance().showResource(activity, R.string.photo_download_failed);
                break;
            }
            String appName = activity.getResources().getString(R.string.app_name);
            File dir = new File(Environment.getExternalStorageDirectory(), appName);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            String ext = CommonUtils.getFileExtension(imageUri);
            // The file name is a hash of the source URI plus its extension, so saving the same
            // image twice writes to the same file.
            File newFile = new File(dir, CommonUtils.hashString(imageUri) + '.' + ext);
            try {
                CommonUtils.copyFile(file, newFile);
            } catch (IOException e) {
                ToastUtil.getInstance().showResource(activity, R.string.photo_download_failed);
                break;
            }
            // If the scanner is not connected, the copy stays on disk but no scan runs and no
            // success toast appears.
            if (activity.mediaScanner.isConnected()) {
                activity.mediaScanner.scanFile(newFile.getAbsolutePath(), null);
                String tipFormat = activity.getResources().getString(R.string.photo_download_success);
                String tip = String.format(Locale.CHINA, tipFormat, appName);
                ToastUtil.getInstance().showText(activity, tip);
            }
        } while (false);
    }

    @Override
    public final void a(String imageUri, View view, b reason) {
        ToastUtil.getInstance().showResource(activity, R.string.photo_download_failed);
    }
}
