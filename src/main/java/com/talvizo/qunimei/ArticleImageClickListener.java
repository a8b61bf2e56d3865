package com.talvizo.qunimei;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.view.NewsImageViewEx;

final class ArticleImageClickListener implements View.OnClickListener {
	final ArticleContentActivity activity;
	final NewsImageViewEx imageView;
	final ArticleContentImage image;
	final ImageScaleType options;
	
	ArticleImageClickListener(ArticleContentActivity paramArticleContentActivity, NewsImageViewEx paramNewsImageViewEx, ArticleContentImage paramArticleContentImage, ImageScaleType paramDisplayImageOptions) {
		super();
		this.activity = paramArticleContentActivity;
		this.imageView = paramNewsImageViewEx;
		this.image = paramArticleContentImage;
		this.options = paramDisplayImageOptions;
	}

	/**
	 * A tap loads this one image again with the options captured when the listener was built.
	 */
	public final void onClick(View paramView) {
		this.activity.reloadImage(this.imageView, this.image, this.options);
	}
}
