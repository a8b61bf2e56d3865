/*
 * Runnable posted by TopicListRefreshListener that works on the activity's pull-to-refresh list.
 */
package com.talvizo.qunimei;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

final class TopicListRefreshRunnable implements Runnable {
	final TopicListRefreshListener owner;

	TopicListRefreshRunnable(final TopicListRefreshListener owner) {
		this.owner = owner;
	}

	@SuppressWarnings("deprecation")
	public void run() {
		// Returns early when listView is null, when C() or q() returns false, or when p() returns
		// true. Otherwise it calls r(), sets the mode to PULL_FROM_END, then calls t().
		if (owner.owner.listView == null ||
				!owner.owner.listView.C() || owner.owner.listView.p() ||
				!owner.owner.listView.q()) {
			return;
		}
		owner.owner.listView.r();
		owner.owner.listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		owner.owner.listView.t();
	}
}
