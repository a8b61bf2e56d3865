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

/**
 * Note that imageView holds the gif play icon, gifLoadingView the progress layout, and loadingView
 * the gif play layout, not the item image.
 */
final class ItemImageLoadListener implements a {
	final ArticleItemAdapter adapter;
	final ImageView imageView;
	final View gifLoadingView;
	final View loadingView;
	final ArticleItemAdapter.ViewHolder holder;
	final ArticleContentImage image;
	final View seeAllView;

	ItemImageLoadListener(ArticleItemAdapter paramNewsItemAdapter, ImageView paramGifLoadingView, View paramView1, View paramView2, ArticleItemAdapter.ViewHolder paramViewHolder, ArticleContentImage paramNewsImage, View paramView3) {
		this.adapter = paramNewsItemAdapter;
		this.imageView = paramGifLoadingView;
		this.gifLoadingView = paramView1;
		this.loadingView = paramView2;
		this.holder = paramViewHolder;
		this.image = paramNewsImage;
		this.seeAllView = paramView3;
	}

	public final void a() {
	}

	/**
	 * Marks the view failed so the next tap retries, then stops the spinner and hides the gif
	 * overlays. For a gif, if the failure object yields an existing file, that file is shown with
	 * center crop; otherwise the image stays centered.
	 */
	public final void a(String imageUri, View view, b failReason) {
		if ((view instanceof NewsImageViewEx)) {
			((NewsImageViewEx) view).setTouchBlocked(false);
			((NewsImageViewEx) view).setTag(R.id.tag_load_failed,
					Boolean.valueOf(true));
			this.imageView.clearAnimation();
			this.gifLoadingView.setVisibility(View.GONE);
			this.loadingView.setVisibility(View.GONE);
			if (imageUri.endsWith(".gif")) {
				File localFile = failReason.a();
				if ((localFile != null) && (localFile.exists())) {
					((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
					((NewsImageViewEx) view).setGifFile(localFile);
				} else {
					((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER);
				}
			}
		}
	}

	/**
	 * Success clears both the failed and no-image flags, so a tap no longer reloads.
	 */
	public final void a(String imageUri, View view, Bitmap loadedImage,
			File f) {
		if ((view instanceof NewsImageViewEx)) {
			((NewsImageViewEx) view).setScaleType(ImageView.ScaleType.CENTER_CROP);
			((NewsImageViewEx) view).setTag(R.id.tag_load_failed,
					Boolean.valueOf(false));
			((NewsImageViewEx) view).setTag(R.id.tag_smart_noimage,
					Boolean.valueOf(false));
			if (((Boolean) ((NewsImageViewEx) view)
					.getTag(R.id.tag_gif_preview ))
					.booleanValue()) {
				if (CommonUtils.isWifiConnected()) {
					// On wifi the full gif is loaded right after its preview
					this.loadingView.setVisibility(View.VISIBLE);
					// Flags are flipped before the reload so the nested loadItemImage shows the
					// spinner and this callback takes the full-image branch next time.
					this.holder.imageView.setTag(R.id.tag_gif_preview,
							Boolean.valueOf(false));
					this.holder.gifPlayView.setTag(R.id.tag_gif_loading,
							Boolean.valueOf(true));
					this.adapter.loadItemImage(holder.imageView, image,
							image.getUrl(), false, holder);
				} else {
					((NewsImageViewEx) view).setTouchBlocked(false);
					// Off wifi the play icon waits for a tap, which ImageRetryClickListener
					// handles through the preview flag.
					this.imageView.setImageResource(R.drawable.gif_play);
					this.loadingView.setVisibility(View.VISIBLE);
				}
			} else {
				this.imageView.clearAnimation();
				this.loadingView.setVisibility(View.GONE);
				// A full gif with a file plays at its bitmap size, uncropped.
				if (imageUri.endsWith(".gif") && f != null) {
					((NewsImageViewEx) view).setSourceWidth(loadedImage.getWidth());
					((NewsImageViewEx) view).setSourceHeight(loadedImage.getHeight());
					((NewsImageViewEx) view).setGifFile(f);
				} else {
					int i1 = loadedImage.getWidth();
					int i2 = loadedImage.getHeight();
					if ((i1 > 0) && (i2 > 0) && (adapter.columnWidth > 0)) {
						// Tall images keep only their top rows and show "see all", e.g. 400x1200
						// becomes 400x600.
						int i3 = adapter.computeScaledHeight(i1, i2);
						if (i3 == adapter.noScaleHeight) {
							((NewsImageViewEx) view).setSourceWidth(i1);
							((NewsImageViewEx) view).setSourceHeight(i2);
						} else {
							try {
								// An out-of-memory error from the copy is passed to AssertLogger
								// wrapped in a RuntimeException.
								Bitmap localBitmap = Bitmap.createBitmap(loadedImage, 0, 0, i1, i3, null, false);
								((NewsImageViewEx) view).setSourceWidth(i1);
								((NewsImageViewEx) view).setSourceHeight(i3);
								((NewsImageViewEx) view).setImageBitmap(localBitmap);
								this.seeAllView.setVisibility(View.VISIBLE);
							} catch (OutOfMemoryError localOutOfMemoryError) {
								AssertLogger
										.throwOrReport(new RuntimeException(
												localOutOfMemoryError));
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
