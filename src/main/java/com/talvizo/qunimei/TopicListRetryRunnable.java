package com.talvizo.qunimei;

/**
 * Posted when load-more cannot run, and ends the pull instead.
 */
final class TopicListRetryRunnable implements Runnable {
			final TopicListLoadMoreListener owner;
	TopicListRetryRunnable(final TopicListLoadMoreListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		TopicListActivity.completeRefresh(owner.owner);
	}

}
