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

	public final void a(String paramString, View paramView, b paramb) {
	}

	/**
	 * When the image loads, stretches it to fill the view, ignoring aspect ratio. Views other than
	 * NewsImageViewEx and the other callbacks are left alone.
	 */
	public final void a(String paramString, View paramView, Bitmap paramBitmap,
			File paramFile) {
		if ((paramView instanceof NewsImageViewEx))
			((NewsImageViewEx) paramView).setScaleType(ImageView.ScaleType.FIT_XY);
	}

	public final void b() {
	}
}
