package com.talvizo.qunimei;

final class ArticleDeferredRunnable implements Runnable {
	final ArticleContentActivity activity;
	
	ArticleDeferredRunnable(ArticleContentActivity paramArticleContentActivity) {
		super();
		this.activity = paramArticleContentActivity;
	}

	/**
	 * Defers the empty-hint update until this task is run, after the comment list is built.
	 */
	public final void run() {
		this.activity.updateEmptyView();
	}
}
