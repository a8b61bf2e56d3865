/*
 * When a() is called, it posts a TopicListRefreshRunnable to the activity's handler instead of
 * acting at once.
 */
package com.talvizo.qunimei;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class TopicListRefreshListener implements PullToRefreshBase.c {
	final TopicListActivity owner;
	TopicListRefreshListener(final TopicListActivity owner) {
		this.owner = owner;
	}

	public void a() {
		owner.handler.post(new TopicListRefreshRunnable(this));
	}
}
