/*
 * Callback whose only active method is the one that receives a Bitmap and a File. It switches a
 * NewsImageViewEx target to FIT_XY scaling so the image fills the view; every other callback does
 * nothing.
 */
package com.talvizo.qunimei.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import java.io.File;

final class ImagePagerLoadListener implements com.b.a.b.f.a {

	final ImagePagerAdapter adapter;

	ImagePagerLoadListener(final ImagePagerAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public final void a() {
	}

	@Override
	public final void a(final String imageUri, final View view,
			final com.b.a.b.a.b failReason) {
	}

	@Override
	public final void a(String imageUri, View view, Bitmap loadedImage,
			final File imgFile) {
		if (view instanceof NewsImageViewEx) {
			((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.FIT_XY);
		}

	}

	@Override
	public final void b() {
	}
}
