/*
 * Image-load callback for the news list adapter whose only active hook switches a NewsImageViewEx
 * target to CENTER_CROP scaling once its bitmap arrives; the other callbacks have empty bodies.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class CenterCropImageListener implements a {
  final NewsListAdapter owner;

  CenterCropImageListener(NewsListAdapter adapter) {
    owner = adapter;
  }

  @Override
  public final void a() {
  }

  @Override
  public final void a(String imageUri, View view, b failReason) {
  }

  @Override
  public final void a(String imageUri, View view, Bitmap loadedImage, File imageFile) {
    // Any other view type keeps whatever scale type it already had.
    if (view instanceof NewsImageViewEx) {
      ((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
    }
  }

  @Override
  public final void b() {
  }
}
