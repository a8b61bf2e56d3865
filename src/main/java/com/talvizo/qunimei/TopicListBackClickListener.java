/*
 * Click listener that closes the topic list by finishing its TopicListActivity.
 */
package com.talvizo.qunimei;

import android.view.View;

final class TopicListBackClickListener implements View.OnClickListener {
		final TopicListActivity owner;

		TopicListBackClickListener(final TopicListActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View v) {
			owner.finish();
		}
	}
