package com.talvizo.qunimei;

import android.view.View;

final class TopicRefreshClickListener implements View.OnClickListener {
		final TopicContentActivity owner;
		TopicRefreshClickListener(TopicContentActivity m) {
			owner = m;
		}

		@Override
		public void onClick(final View v) {
			// Starts a new download, then loads the topic into the view.
			owner.downloadTopic();
			TopicContentActivity.loadTopic(owner);
		}
	}
