package com.talvizo.qunimei;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.talvizo.qunimei.data.ArticleContentImage;
import com.talvizo.qunimei.view.NewsImageViewEx;

/**
 * Captures the view, image and scale type at bind time. A tap redisplays that image through
 * TopicContentActivity.loadImageOnClick.
 */
final class TopicImageClickListener implements View.OnClickListener {
		final NewsImageViewEx imageView;
		final ArticleContentImage image;
		final ImageScaleType scaleType;
		final TopicContentActivity activity;
		TopicImageClickListener(final TopicContentActivity act ,final NewsImageViewEx v, final ArticleContentImage i,
				final ImageScaleType s) {
			activity =act;
			imageView = v;
			image = i;
			scaleType = s;
			
		}

		@Override
		public void onClick(final View clicked) {
			activity.loadImageOnClick(imageView, image, scaleType);
		}
	}
