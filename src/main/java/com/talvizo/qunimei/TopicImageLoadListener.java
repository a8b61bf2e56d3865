/*
 * Image-loading listener for topic images. The callback that receives a reason re-enables touch on
 * a NewsImageViewEx. The callback that receives the bitmap and file sizes and configures the view.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class TopicImageLoadListener implements a {
		final TopicContentActivity owner;
		TopicImageLoadListener(TopicContentActivity owner) {
			this.owner = owner;
		}

		@Override
		public void a() {
		}

		@Override
		public void a(final String imageUri, final View view,
				final b reason) {
			if (view instanceof NewsImageViewEx) ((NewsImageViewEx) view)
					.setTouchBlocked(false);
		}

		@Override
		public void a(final String imageUri, final View view,
				final Bitmap loadedImage, final File imageFile) {
			if (view instanceof NewsImageViewEx) {
				final NewsImageViewEx gifView = (NewsImageViewEx) view;
				// Stores the bitmap's pixel size on the view, e.g. 800 by 600, before switching to
				// CENTER_CROP.
				gifView.setSourceWidth(loadedImage.getWidth());
				gifView.setSourceHeight(loadedImage.getHeight());
				gifView.setScaleType(ImageView.ScaleType.CENTER_CROP);

				// The suffix test is case-sensitive, so a URI ending in .GIF is not given the
				// file.
				if (imageUri.endsWith(".gif") && imageFile != null) {
					gifView.setGifFile(imageFile);
				}
			}
		}

		@Override
		public void b() {
		}
	}
