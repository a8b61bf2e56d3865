package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

/**
 * Image load callback for list rows. Only the four-argument a acts, switching NewsImageViewEx
 * targets to center-crop once the bitmap arrives.
 */
final class CenterCropImageListener implements a {
  final NewsListAdapter owner;

  CenterCropImageListener(NewsListAdapter adapter) {
    owner = adapter;
  }

  @Override
  public final void a() {
  }

  @Override
  public final void a(String imageUri, View loadedImage, b failReason) {
  }

  @Override
  public final void a(String imageUri, View loadedImage, Bitmap loadedBitmap, File loadedFile) {
    // Other view types keep whatever scale type they already had.
    if (loadedImage instanceof NewsImageViewEx) {
      ((NewsImageViewEx) loadedImage).setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
  }

  @Override
  public final void b() {
  }
}
