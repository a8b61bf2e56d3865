package com.talvizo.qunimei;

import android.view.View;

final class ArticleBackClickListener implements View.OnClickListener {
	final ArticleContentActivity activity;

	ArticleBackClickListener(ArticleContentActivity paramArticleContentActivity) {
		super();
		this.activity = paramArticleContentActivity;
	}

	/**
	 * Back goes through exitToMain, the same path the pull-down gesture uses.
	 */
	public final void onClick(View paramView) {
		this.activity.exitToMain();
	}

}
