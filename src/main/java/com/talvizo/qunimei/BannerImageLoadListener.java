/*
 * Image-loading listener that BannerListAdapter passes to ImageLoader.displayImage for each banner
 * image. Every method is empty except the one that receives the loaded bitmap and file.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class BannerImageLoadListener implements a {
		final BannerListAdapter owner;
		BannerImageLoadListener(BannerListAdapter adap) {
			owner = adap;
		}

		@Override
		public void a() {
		}

		@Override
		public void a(final String imageUri, final View view, final b reason) {
		}

		@Override
		public void a(final String imageUri, final View view,
				final Bitmap loadedImage, final File imageFile) {
			// BannerListAdapter sets CENTER while the loading gif shows; switching to FIT_XY here
			// stretches the loaded image to fill the whole view.
			if (view instanceof NewsImageViewEx) {
				((NewsImageViewEx) view)
						.setScaleType(ImageView.ScaleType.FIT_XY);
			}
		}

		@Override
		public void b() {
		}
	}
