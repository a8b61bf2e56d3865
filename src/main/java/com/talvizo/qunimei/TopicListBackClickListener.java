package com.talvizo.qunimei;

import android.view.View;

/**
 * Closes TopicListActivity without setting a result.
 */
final class TopicListBackClickListener implements View.OnClickListener {
		final TopicListActivity owner;

		TopicListBackClickListener(final TopicListActivity l) {
			owner = l;
		}

		@Override
		public void onClick(final View v) {
			owner.finish();
		}
	}
