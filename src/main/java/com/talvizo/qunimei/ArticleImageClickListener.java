package com.talvizo.qunimei;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.view.NewsImageViewEx;

final class ArticleImageClickListener implements View.OnClickListener {
	final ArticleContentActivity activity;
	final NewsImageViewEx imageView;
	final ArticleContentImage image;
	final ImageScaleType scaleType;
	
	ArticleImageClickListener(ArticleContentActivity activity, NewsImageViewEx imageView, ArticleContentImage image, ImageScaleType scaleType) {
		super();
		this.activity = activity;
		this.imageView = imageView;
		this.image = image;
		this.scaleType = scaleType;
	}

	/**
	 * A tap loads this one image again with the scale type captured when the listener was built.
	 */
	public final void onClick(View view) {
		this.activity.reloadImage(this.imageView, this.image, this.scaleType);
	}
}
