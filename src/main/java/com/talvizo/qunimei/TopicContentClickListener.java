/*
 * Click listener that leaves the topic screen by calling exitTopic on its TopicContentActivity.
 */
package com.talvizo.qunimei;

import android.view.View;

@SuppressWarnings("WeakerAccess")
final class TopicContentClickListener implements View.OnClickListener {
		final TopicContentActivity owner;
		TopicContentClickListener(TopicContentActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(final View v) {
			owner.exitTopic();
		}
	}
