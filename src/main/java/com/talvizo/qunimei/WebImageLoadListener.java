/*
 * Drives one image placeholder inside the article web page. Each loader callback calls the page's
 * updateImage script with a picture URI, the image's file name, and a flag that is true only when
 * the real cached file is passed. Both no-argument callbacks show the static loading asset. A
 * failure shows either the tap-to-load asset or the failed asset, depending on loadOnClick. A
 * success passes the cached file's URI once the file exists on disk.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;

import com.b.a.b.a.b;
import com.talvizo.qunimei.core.assist.ImageLoader;

import java.io.File;
import java.util.Locale;

final class WebImageLoadListener extends ImageLoader.ImageLoadAdapter {

    final NewsContentActivity activity;
    final String imageFileName;
    final boolean loadOnClick;

    WebImageLoadListener(NewsContentActivity activity, String imageFileName, boolean loadOnClick) {
        this.activity = activity;
        this.imageFileName = imageFileName;
        this.loadOnClick = loadOnClick;
    }

    private static String escapeJs(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public final void a() {
        // Only the file name is escaped; the asset path is a fixed string.
        NewsContentActivity.runJavascript(activity, String.format(
                "updateImage(\"%s\", \"%s\", %b)",
                "file:///android_asset/drawable/webview_image_loading_static.png",
                escapeJs(imageFileName),
                false));
    }

    @Override
    public final void a(String imageUri, View view,
            b failReason) {
        // loadOnClick decides which asset replaces the image after a failed load.
        if (loadOnClick) {
            NewsContentActivity.runJavascript(activity, String.format(
                    "updateImage(\"%s\", \"%s\", %b)",
                    "file:///android_asset/drawable/webview_image_load_on_click.png",
                    escapeJs(imageFileName),
                    false));
        } else {
            NewsContentActivity.runJavascript(activity, String.format(
                    "updateImage(\"%s\", \"%s\", %b)",
                    "file:///android_asset/drawable/webview_image_failed.png",
                    escapeJs(imageFileName),
                    false));
        }
    }

    @Override
    public final void a(String imageUri, View view,
            Bitmap loadedImage, File file) {
        // A success with no cache file on disk leaves the placeholder unchanged, since there is
        // nothing to point the page at.
        if (file != null && file.exists()) {
            NewsContentActivity.runJavascript(activity, String.format(
                    "updateImage(\"%s\", \"%s\", %b)",
                    escapeJs(file.toURI().toString()),
                    escapeJs(imageFileName),
                    true));
        }
    }

    @Override
    public final void b() {
        // Sends the same loading asset and false flag as the other no-argument callback.
        NewsContentActivity.runJavascript(activity, String.format(
                "updateImage(\"%s\", \"%s\", %b)",
                "file:///android_asset/drawable/webview_image_loading_static.png",
                escapeJs(imageFileName),
                false));
    }
}
