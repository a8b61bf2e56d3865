/*
 * Image-load callbacks for banner images in which only the four-argument overload acts. When the
 * target is a NewsImageViewEx, it sets the scale type to FIT_XY so the image stretches to the
 * view's bounds.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class FitImageLoadListener implements a {
	final ArticleBannerListAdapter adapter;
	
	FitImageLoadListener(ArticleBannerListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	public final void a() {
	}

	public final void a(String imageUri, View view, b failReason) {
	}

	public final void a(String imageUri, View view, Bitmap loadedImage,
			File imageFile) {
		if ((view instanceof NewsImageViewEx))
			((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public final void b() {
	}
}
