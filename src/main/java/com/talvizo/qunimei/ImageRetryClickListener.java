/*
 * Decides what a tap on a row image does by checking view tags in order. After a failed load, or
 * when tag_smart_noimage held the image back, it reloads the same URL with noImage false. For a
 * gif preview it loads the full gif URL instead. Otherwise the tap does nothing.
 */
package com.talvizo.qunimei;

import android.view.View;

import com.talvizo.qunimei.data.ArticleContentImage;

final class ImageRetryClickListener implements View.OnClickListener {
	final ArticleItemAdapter adapter;
	final ArticleItemAdapter.ViewHolder holder;
	final ArticleContentImage image;
	final String url;

	ImageRetryClickListener(ArticleItemAdapter adapter, ArticleItemAdapter.ViewHolder holder, ArticleContentImage image, String url) {
		this.adapter = adapter;
		this.holder = holder;
		this.image = image;
		this.url = url;
	}

	public final void onClick(View v) {
		if (((Boolean) this.holder.imageView.getTag(R.id.tag_load_failed)).booleanValue()) {
			this.adapter.loadItemImage(this.holder.imageView, this.image, this.url, false, this.holder);
		} else if ((Boolean) this.holder.imageView.getTag(R.id.tag_smart_noimage) ) {
			this.holder.imageView.setTag(R.id.tag_smart_noimage, Boolean.valueOf(false));
			this.adapter.loadItemImage(this.holder.imageView, this.image, this.url, false, this.holder);
		} else if ((Boolean) this.holder.imageView.getTag(R.id.tag_gif_preview) ) {
			// Load the full gif instead of its preview
			this.holder.imageView.setTag(R.id.tag_gif_preview,Boolean.valueOf(false));
			// Setting tag_gif_loading makes loadItemImage show the gif progress UI instead of the
			// placeholder.
			this.holder.gifPlayView.setTag(R.id.tag_gif_loading, Boolean.valueOf(true));
			this.adapter.loadItemImage(this.holder.imageView, this.image, this.image.getUrl(), false, this.holder);
		}
	}
}
