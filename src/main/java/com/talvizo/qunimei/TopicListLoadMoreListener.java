package com.talvizo.qunimei;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.EventName;

final class TopicListLoadMoreListener implements PullToRefreshBase.e<ListView> {
	final TopicListActivity owner;
		TopicListLoadMoreListener(final TopicListActivity owner) {
			this.owner = owner;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void a(final PullToRefreshBase<ListView> refreshView) {
			// Loads more only when nothing is loading, the channel is idle, and content already
			// has items. Otherwise the pull is ended from a posted task.
			if (!owner.loading && !owner.channel.isBannerOpening() &&
					!owner.channel.isBannerLoadingMore() && owner.content != null && owner.content.getTotalCount() > 0) {
				if(!refreshView.C() && !owner.listView.g())
					return;
				// Pulls that do not come from the end are dropped without posting a reload.
				if (refreshView.j() != PullToRefreshBase.Mode.PULL_FROM_END)
					return;
				owner.channel.loadMoreHistoryBannerWithType(owner.topicType, owner.content.getBottom());

				StatisticsManager.getInstance()
						.onEventWithPrefix(owner.channel.getAlias(),
								EventName.HISTORY_BANNER_LOADMORE);
			} else {
				owner.handler.post(new TopicListRetryRunnable(this));
			}
		}
	}
