package com.talvizo.qunimei;

final class ArticleDeferredRunnable implements Runnable {
	final ArticleContentActivity activity;
	
	ArticleDeferredRunnable(ArticleContentActivity paramArticleContentActivity) {
		super();
		this.activity = paramArticleContentActivity;
	}

	/**
	 * Defers content setup until this task is run.
	 */
	public final void run() {
		this.activity.setupContent();
	}
}
