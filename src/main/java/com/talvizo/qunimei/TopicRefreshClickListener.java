package com.talvizo.qunimei;

import android.view.View;

final class TopicRefreshClickListener implements View.OnClickListener {
		final TopicContentActivity owner;
		TopicRefreshClickListener(TopicContentActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View v) {
			// Starts a new download and shows the transparent loading overlay until it reports back.
			owner.downloadTopic();
			owner.showTransparentLoading();
		}
	}
