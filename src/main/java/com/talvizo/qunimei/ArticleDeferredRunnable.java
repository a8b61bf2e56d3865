package com.talvizo.qunimei;

final class ArticleDeferredRunnable implements Runnable {
	final ArticleContentActivity activity;
	
	ArticleDeferredRunnable(ArticleContentActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * Defers the empty-hint update until this task is run, after the comment list is built.
	 */
	public final void run() {
		this.activity.updateEmptyView();
	}
}
