/*
 * Applies the result of loading one row image in ArticleItemAdapter to its image view, gif
 * overlays and see-all marker. The overload taking a b sets tag_load_failed and hides the gif
 * overlays; for a .gif URI it shows a file taken from that b value if the file exists. The bitmap
 * overload clears the failure and no-image tags. It then follows a gif preview with the full gif,
 * shows a loaded gif file, or sizes a still image and crops it when needed.
 */
package com.talvizo.qunimei;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.b.a.b.a.b;
import com.b.a.b.f.a;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.util.AssertLogger;
import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.NewsImageViewEx;

import java.io.File;

final class ItemImageLoadListener implements a {
	final ArticleItemAdapter adapter;
	final ImageView gifPlayView;
	final View gifLoadingLayout;
	final View gifPlayLayout;
	final ArticleItemAdapter.ViewHolder holder;
	final ArticleContentImage image;
	final View seeAllView;

	ItemImageLoadListener(ArticleItemAdapter adapter, ImageView gifPlayView, View gifLoadingLayout, View gifPlayLayout, ArticleItemAdapter.ViewHolder holder, ArticleContentImage image, View seeAllView) {
		this.adapter = adapter;
		this.gifPlayView = gifPlayView;
		this.gifLoadingLayout = gifLoadingLayout;
		this.gifPlayLayout = gifPlayLayout;
		this.holder = holder;
		this.image = image;
		this.seeAllView = seeAllView;
	}

	public final void a() {
	}

	public final void a(String imageUri, View view, b failReason) {
		if ((view instanceof NewsImageViewEx)) {
			((NewsImageViewEx) view).setTouchBlocked(false);
			((NewsImageViewEx) view).setTag(R.id.tag_load_failed,
					Boolean.valueOf(true));
			this.gifPlayView.clearAnimation();
			this.gifLoadingLayout.setVisibility(View.GONE);
			this.gifPlayLayout.setVisibility(View.GONE);
			if (imageUri.endsWith(".gif")) {
				// If the file exists it is shown center-cropped; otherwise the view is centered.
				File gifFile = failReason.a();
				if ((gifFile != null) && (gifFile.exists())) {
					((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
					((NewsImageViewEx) view).setGifFile(gifFile);
				} else {
					((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER);
				}
			}
		}
	}

	public final void a(String imageUri, View view, Bitmap loadedImage,
			File imageFile) {
		if ((view instanceof NewsImageViewEx)) {
			((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			((NewsImageViewEx) view).setTag(R.id.tag_load_failed,
					Boolean.valueOf(false));
			((NewsImageViewEx) view).setTag(R.id.tag_smart_noimage,
					Boolean.valueOf(false));
			// Just after a preview loads: on wifi the full gif starts loading at once, with
			// tag_gif_loading set so progress is shown. Otherwise touch is re-enabled and a play
			// icon appears, and ImageRetryClickListener turns a tap into the full load.
			if (((Boolean) ((NewsImageViewEx) view)
					.getTag(R.id.tag_gif_preview ))
					.booleanValue()) {
				if (CommonUtils.isWifiConnected()) {
					// On wifi the full gif is loaded right after its preview
					this.gifPlayLayout.setVisibility(View.VISIBLE);
					// Clearing tag_gif_preview first sends the full gif's completion to the else
					// branch below instead of back here.
					this.holder.imageView.setTag(R.id.tag_gif_preview,
							Boolean.valueOf(false));
					this.holder.gifPlayView.setTag(R.id.tag_gif_loading,
							Boolean.valueOf(true));
					this.adapter.loadItemImage(holder.imageView, image,
							image.getUrl(), false, holder);
				} else {
					((NewsImageViewEx) view).setTouchBlocked(false);
					this.gifPlayView.setImageResource(R.drawable.gif_play);
					this.gifPlayLayout.setVisibility(View.VISIBLE);
				}
			} else {
				this.gifPlayView.clearAnimation();
				this.gifPlayLayout.setVisibility(View.GONE);
				if (imageUri.endsWith(".gif") && imageFile != null) {
					((NewsImageViewEx) view).setSourceWidth(loadedImage.getWidth());
					((NewsImageViewEx) view).setSourceHeight(loadedImage.getHeight());
					((NewsImageViewEx) view).setGifFile(imageFile);
				} else {
					int width = loadedImage.getWidth();
					int height = loadedImage.getHeight();
					if ((width > 0) && (height > 0) && (adapter.columnWidth > 0)) {
						int scaledHeight = adapter.computeScaledHeight(width, height);
						if (scaledHeight == adapter.noScaleHeight) {
							((NewsImageViewEx) view).setSourceWidth(width);
							((NewsImageViewEx) view).setSourceHeight(height);
						} else {
							try {
								// Keeps the top scaledHeight rows; for example, a 500x2000 bitmap
								// with scaledHeight 400 keeps rows 0 to 399. The see-all marker is
								// then shown, and an OutOfMemoryError is wrapped and passed to
								// AssertLogger.throwOrReport.
								Bitmap croppedBitmap = Bitmap.createBitmap(loadedImage, 0, 0, width, scaledHeight, null, false);
								((NewsImageViewEx) view).setSourceWidth(width);
								((NewsImageViewEx) view).setSourceHeight(scaledHeight);
								((NewsImageViewEx) view).setImageBitmap(croppedBitmap);
								this.seeAllView.setVisibility(View.VISIBLE);
							} catch (OutOfMemoryError error) {
								AssertLogger
										.throwOrReport(new RuntimeException(
												error));
							}
						}
					}
				}
			}
		}
	}
			
	public final void b() {
	}
}
