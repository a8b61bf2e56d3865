/*
 * Image-load callbacks for article images, acting only when the target is a NewsImageViewEx. The
 * three-argument overload turns touch handling back on. The four-argument overload records the
 * bitmap's size and switches to center crop. For a .gif URI that comes with a file, it also hands
 * that file to the view. The no-argument callbacks do nothing.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class ArticleImageLoadListener implements a {
	final ArticleContentActivity activity;
	
	ArticleImageLoadListener(ArticleContentActivity activity) {
		super();
		this.activity = activity;
	}

	public final void a() {
		
	}
	
	public final void a(String imageUri, View view, b failReason) {
		if ((view instanceof NewsImageViewEx))
			((NewsImageViewEx) view).setTouchBlocked(false);
	}

	public final void a(String imageUri, View view, Bitmap loadedImage,
			File imageFile) {
		if ((view instanceof NewsImageViewEx)) {
			NewsImageViewEx imageView = (NewsImageViewEx) view;
			imageView.setSourceWidth(loadedImage.getWidth());
			imageView.setSourceHeight(loadedImage.getHeight());
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			if (imageUri.endsWith(".gif") && imageFile != null) {
				imageView.setGifFile(imageFile);
			}
		}
	}

	public final void b() {
	}
}
