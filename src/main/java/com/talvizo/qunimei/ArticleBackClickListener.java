/*
 * Click listener that leaves the article screen by calling the activity's exitToMain, whichever
 * view was clicked.
 */
package com.talvizo.qunimei;

import android.view.View;

final class ArticleBackClickListener implements View.OnClickListener {
	final ArticleContentActivity activity;

	ArticleBackClickListener(ArticleContentActivity activity) {
		super();
		this.activity = activity;
	}

	public final void onClick(View view) {
		this.activity.exitToMain();
	}

}
