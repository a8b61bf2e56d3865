package com.talvizo.qunimei;

import com.bulletnoid.android.widget.StaggeredGridView.StaggeredGridView;
import com.talvizo.qunimei.core.assist.StatisticsManager;
import com.talvizo.qunimei.core.assist.StatisticsManager.EventName;

final class AlbumLoadMoreListener implements StaggeredGridView.h {
		final AlbumGridFragment owner;

		AlbumLoadMoreListener(final AlbumGridFragment f) {
			owner = f;
		}

		@Override
		public void a() {
			// With no content there is no bottom to page from, so the pull just ends.
			// Otherwise loading continues from the current bottom.
			if (owner.content != null && owner.content.getTotalCount() > 0) {
				owner.channel.loadMore(owner.content.getBottom());

				StatisticsManager.getInstance().onEventWithPrefix(
						owner.channel.getAlias(),
						EventName.CONTENT_LOADMORE);
			} else {
				owner.handler.post(new AlbumRetryRunnable(this));
			}
		}
	}
