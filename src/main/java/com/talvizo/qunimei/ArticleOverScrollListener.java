package com.talvizo.qunimei;

import com.talvizo.qunimei.util.CommonUtils;
import com.talvizo.qunimei.view.OverScrollListView;

final class ArticleOverScrollListener implements
		OverScrollListView.OverScrollListener {
	final ArticleContentActivity activity;
	final OverScrollListView listView;

	ArticleOverScrollListener(
			ArticleContentActivity activity,
			OverScrollListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public final void onOverScroll(float offset) {
		// Leave the article once it has been pulled down by a fifth of the screen height
		if (-offset > CommonUtils.getScreenHeight() / 5) {
			// Detached first so further over-scroll during the exit cannot call exitToMain again.
			this.listView.setOverScrollListener(null);
			this.activity.exitToMain();
			// Enter animation 0 means none; activity_out replaces the default exit animation.
			this.activity.overridePendingTransition(0, R.anim.activity_out);
		}
	}
}
